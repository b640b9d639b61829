// Plain stand-in for the Jumptap ads SDK (com.jumptap.adtag.JtAdViewListener),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.jumptap.adtag;

/** Listener for ad view events; the project's implementation uses no callbacks. */
public interface JtAdViewListener {
}
