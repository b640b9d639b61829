// Plain stand-in for the ad network SDK internals (ad entry),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

import java.util.List;

/** One ad offered for a key; the getters return the stored fields. */
final class AdEntry {
    CharSequence key;
    Long expiryTime;
    Integer state;
    List frames;

    CharSequence getKey() {
        return key;
    }

    Long getExpiryTime() {
        return expiryTime;
    }

    Integer getState() {
        return state;
    }

    List getFrames() {
        return frames;
    }
}
