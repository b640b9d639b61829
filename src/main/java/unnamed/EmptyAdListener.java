package unnamed;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * A no-op implementation of AdListener.
 */
final class EmptyAdListener implements AdListener {

    /**
     * The owner is accepted but not stored. Every callback below ignores its event.
     */
    EmptyAdListener(AdListenerOwner owner) {
        
    }

    /** A no-op. */
    @Override
    public final void onPresentScreen(Ad ad) {
    }

    /** A no-op. */
    @Override
    public final void onLeaveApplication(Ad ad) {
    }

    /** A no-op. */
    @Override
    public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    }

    /**
     * A no-op.
     */
    @Override
    public final void onDismissScreen(Ad ad) {
    }

    /**
     * A no-op.
     */
    @Override
    public final void onReceiveAd(Ad ad) {
    }

}
