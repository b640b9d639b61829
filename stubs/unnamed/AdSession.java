// Plain stand-in for the ad network SDK internals (ad session),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

import android.content.Context;

/** The analytics and context of an ad session. */
final class AdSession {
    Analytics analytics;
    Context context;
}
