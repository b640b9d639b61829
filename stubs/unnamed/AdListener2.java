// Plain stand-in for the ad network SDK internals (ad request listener),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

/** Listener of an ad request. */
interface AdListener2 {
}
