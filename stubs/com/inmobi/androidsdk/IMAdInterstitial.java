// Plain stand-in for the InMobi ads SDK (com.inmobi.androidsdk.IMAdInterstitial),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.inmobi.androidsdk;

/** An interstitial ad, as passed to {@link IMAdInterstitialListener} callbacks. */
public class IMAdInterstitial {
}
