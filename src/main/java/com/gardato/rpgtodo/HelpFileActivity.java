/*
 * Lays out the help screen, applies the header font, and hands the raw help resource id to
 * HelpFileTask to fill the page.
 */
package com.gardato.rpgtodo;

import android.os.Bundle;

import com.gardato.rpgtodo.base.BaseActivity;

import unnamed.HelpFileTask;
import unnamed.UiUtils;

/**
 * Shows the help page, which HelpFileTask reads from a raw resource into the WebView.
 */
public class HelpFileActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        UiUtils.applyHeaderFont(this, R.id.topBar_title);
        new HelpFileTask(this).execute(new Integer[] { R.raw.help });
    }
}
