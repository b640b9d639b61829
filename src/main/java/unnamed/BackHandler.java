package unnamed;

/** Implemented by controllers that want to receive back button events. */
public interface BackHandler {

    /** Returns true if the back event was consumed by the controller, false to handle it
     * normally. */
    boolean onBackPressed();
    
    /** Called when the controller is dismissed. */
    void onDismiss();
}
