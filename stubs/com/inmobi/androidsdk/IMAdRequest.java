// Plain stand-in for the InMobi ads SDK (com.inmobi.androidsdk.IMAdRequest),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.inmobi.androidsdk;

/** An ad request; only its error code type is used. */
public class IMAdRequest {

    /** Why an ad request failed. */
    public enum ErrorCode {
    }
}
