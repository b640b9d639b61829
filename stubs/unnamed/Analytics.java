// Plain stand-in for the analytics service (event logging),
// so the project's code compiles and runs; events are only written to the log, nothing is sent anywhere.
package unnamed;

import android.util.Log;

import java.util.Map;

/** Analytics that only logs events; it is never enabled. */
public final class Analytics {
    private static final String TAG = "Analytics";

    /** Writes the event and its parameters to the log. */
    public static void logEvent(String name, Map<String, String> params) {
        Log.d(TAG, "event " + name + " " + params);
    }

    /** Does nothing but log. */
    public static void refresh(Analytics analytics) {
        Log.d(TAG, "refresh");
    }

    /** Always false. */
    public static boolean isEnabled() {
        return false;
    }
}
