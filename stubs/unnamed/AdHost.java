// Plain stand-in for the ad network SDK internals (AdHost),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

/** Owner passed to an ad helper's constructor. */
interface AdHost {
}
