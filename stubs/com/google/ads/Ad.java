// Plain stand-in for the Google AdMob ads SDK (com.google.ads.Ad),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.google.ads;

/** An ad, as passed to {@link AdListener} callbacks. */
public interface Ad {
}
