// Plain stand-in for the InMobi ads SDK (com.inmobi.androidsdk.IMAdInterstitialListener),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.inmobi.androidsdk;

/** Callbacks for the life of an interstitial ad. */
public interface IMAdInterstitialListener {
    void onShowAdScreen(IMAdInterstitial interstitial);

    void onLeaveAppFromAdScreen(IMAdInterstitial interstitial);

    void onDismissAdScreen(IMAdInterstitial interstitial);

    void onAdRequestFailed(IMAdInterstitial interstitial, IMAdRequest.ErrorCode errorCode);

    void onAdRequestCompleted(IMAdInterstitial interstitial);
}
