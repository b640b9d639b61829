// Plain stand-in for the Flurry SDK (com.flurry.android.FlurryFullscreenTakeoverActivity),
// so the project's code compiles and runs; no ads are shown, nothing is sent anywhere.
package com.flurry.android;

import android.app.Activity;
import android.os.Bundle;

/** Fullscreen ad activity; the stand-in has no ad, so it finishes at once. */
public class FlurryFullscreenTakeoverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing inside onCreate skips onStart and onResume entirely.
        finish();
    }
}
