// Plain stand-in for the ad network SDK internals (ad payload),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

import java.util.List;

/** The ad entries of one ad response. */
final class AdPayload {
    List entries;

    List getEntries() {
        return entries;
    }
}
