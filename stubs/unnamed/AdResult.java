// Plain stand-in for the ad network SDK internals (ad load result),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

/** Whether an ad was shown inline and whether the takeover was shown. */
final class AdResult {
    final boolean adShown;
    final boolean takeoverShown;

    AdResult(boolean adShown, boolean takeoverShown) {
        this.adShown = adShown;
        this.takeoverShown = takeoverShown;
    }
}
