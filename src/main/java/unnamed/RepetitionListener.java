/*
 * Callback that receives the repetition type picked in the repetition dialog.
 */
package unnamed;

public interface RepetitionListener {
    void onRepetitionChanged(RepetitionType repetition);
}
