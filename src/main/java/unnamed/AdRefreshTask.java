package unnamed;

/**
 * Runs the analytics refresh of an ad session.
 */
final class AdRefreshTask implements Runnable {

    private AdSession owner;
    
    /**
     * Session fields are read when run, not when created, so later changes are seen.
     */
    AdRefreshTask(AdSession session) {
        owner = session;
    }

    @Override
    public final void run() {
        Analytics.refresh(owner.analytics);
    }
}
