/*
 * Base activity that forwards every lifecycle callback it overrides to the FragmentActivity
 * superclass first, then builds a trace string made of the running subclass's simple name and the
 * callback name. Subclasses get this tracing just by extending it, with no change to normal
 * lifecycle behaviour.
 */
package com.gardato.rpgtodo.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    // Lifecycle trace messages below are built but not written anywhere.
    private String className = this.getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each override calls super before anything else, because Android throws
        // SuperNotCalledException from lifecycle callbacks that skip the superclass call.
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a first launch, and append then writes the text "null".
        new StringBuilder(String.valueOf(className)).append(".onCreate savedInstanceState=").append(savedInstanceState).toString();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with no action gives a null getAction(), which append writes as "null" rather
        // than failing.
        new StringBuilder(String.valueOf(className)).append(".onNewIntent intent.action=").append(intent.getAction()).toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new StringBuilder(String.valueOf(className)).append(".onDestroy").toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        new StringBuilder(String.valueOf(className)).append(".onStart").toString();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        new StringBuilder(String.valueOf(className)).append(".onRestart").toString();
    }

    @Override
    public void onStop() {
        super.onStop();
        new StringBuilder(String.valueOf(className)).append(".onStop").toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        new StringBuilder(String.valueOf(className)).append(".onResume").toString();
    }

    @Override
    public void onPause() {
        super.onPause();
        new StringBuilder(String.valueOf(className)).append(".onPause").toString();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The super call runs first so the superclass can store its view and fragment state in the
        // bundle.
        super.onSaveInstanceState(savedInstanceState);
        new StringBuilder(String.valueOf(className)).append(".onSaveInstanceState").toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new StringBuilder(String.valueOf(className)).append(".onConfigurationChanged").toString();
    }
}
