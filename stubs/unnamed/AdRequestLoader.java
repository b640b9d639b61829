// Plain stand-in for the ad network SDK internals (ad request loader),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

import android.content.Context;

/** Loads ads; the stand-in never has one. */
public class AdRequestLoader {
    static String TAG = "AdRequestLoader";

    /** Returns a pending ad with no view that is not visible. */
    PendingAd load(Context context, String key, int width, int height, long timeout) {
        return new PendingAd(null, false, false);
    }

    /** Requests nothing; only logs. */
    void loadAds(String key, int width, int height, boolean testMode, String path) {
        AdLogger.log(TAG, "No ads requested for " + key + " (stand-in)");
    }
}
