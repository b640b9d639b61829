package unnamed;

/** 
 * Defines a PendingAd built by a specific ad provider.
 */
final class PendingAd {
    /** View holding the ad */
    AdContainer view;
    /** Whether this ad may be shown */
    boolean visible;
    /** If this ad is currently animating */
    boolean animating;
    
    /**
     * Fields stay package-visible and mutable. This only records the initial state.
     */
    PendingAd(AdContainer view, boolean visible, boolean animate) {
        this.view = view;
        this.visible = visible;
        this.animating = animate;
    }
}
