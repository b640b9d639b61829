/*
 * Callback that receives the priority picked in the priority dialog.
 */
package unnamed;

public interface PriorityListener {
    void onPriorityChanged(Priority priority);
}
