// Plain stand-in for the ad network SDK internals (ad SDK logger),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

import android.util.Log;

/** Writes ad SDK messages to android.util.Log. */
final class AdLogger {
    private AdLogger() {
    }

    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void log(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
