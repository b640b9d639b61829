// Plain stand-in for the ad network SDK internals (sync record),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package unnamed;

/** Sync record passed to ad containers. */
public class SyncRecord {
}
