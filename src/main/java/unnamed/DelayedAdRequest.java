/*
 * Runnable that loads ads with the stored request parameters, pausing one second first while
 * analytics is still disabled.
 */
package unnamed;

/** Requests ads, first waiting one second if analytics is not enabled yet.
 */
final class DelayedAdRequest implements Runnable {

    private AdRequestLoader owner;
    private String key;
    private int width;
    private int height;
    private boolean testMode;
    
    DelayedAdRequest(AdRequestLoader owner, String key, int width, int height, boolean testMode) {
        this.owner = owner;
        this.key = key;
        this.width = width;
        this.height = height;
        this.testMode = testMode;
    }

    @Override
    public final void run() {
        if(!Analytics.isEnabled()) {
            try {
                // The pause gives analytics a chance to become enabled. An interrupt is logged,
                // and the load still goes ahead.
                Thread.sleep(1000);
            } catch (Exception e) {
                AdLogger.log(AdRequestLoader.TAG, " ");
            }
        }

        owner.loadAds(this.key, this.width, this.height, this.testMode, "/v3/getAds.do");
    }
}
