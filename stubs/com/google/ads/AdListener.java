// Plain stand-in for the Google AdMob ads SDK (com.google.ads.AdListener),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.google.ads;

/** Callbacks for the life of an ad. */
public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
