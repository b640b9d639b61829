/*
 * Accepts every InMobi interstitial callback and ignores it, so the ad flow can run without
 * reacting to show, leave, dismiss, failure or completion events.
 */
package unnamed;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;

/** No-op listener for InMobi interstitial ads. */
final class EmptyInterstitialListener implements IMAdInterstitialListener {

    /**
     * Holds no state, so every callback behaves the same whichever owner built it.
     */
    EmptyInterstitialListener(InterstitialOwner owner) {
        
    }

    @Override
    public final void onShowAdScreen(IMAdInterstitial interstitial) {
        
    }

    @Override
    public final void onLeaveAppFromAdScreen(IMAdInterstitial interstitial) {
    }

    @Override
    public final void onDismissAdScreen(IMAdInterstitial interstitial) {
    }

    @Override
    public final void onAdRequestFailed(IMAdInterstitial interstitial, ErrorCode errorCode) {
    }

    @Override
    public final void onAdRequestCompleted(IMAdInterstitial interstitial) {
    }

}
