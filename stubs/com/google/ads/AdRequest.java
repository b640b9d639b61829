// Plain stand-in for the Google AdMob ads SDK (com.google.ads.AdRequest),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.google.ads;

/** An ad request; only its error code type is used. */
public class AdRequest {

    /** Why an ad request failed. */
    public enum ErrorCode {
    }
}
