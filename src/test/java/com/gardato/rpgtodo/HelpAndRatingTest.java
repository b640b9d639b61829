/*
 * Robolectric tests for two parts of the main screen: the Help menu entry and the rating question.
 * The help test follows the click to HelpFileActivity and reads the HTML that it loads into its
 * WebView. The rating test seeds the start counter in the app's shared preferences and then starts
 * MainActivity once per call of ratingQuestionAtStart, which reports whether this start showed the
 * rating dialog. With the counter seeded at 3, the next start shows nothing and the one after
 * shows the question. "Not now" (button2) keeps it coming every fifth start, and "Rate" (button1)
 * stops it for good.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpAndRatingTest {

    @Test
    public void helpFromTheMenuShowsTheHelpPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuHelpButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpFileActivity.class.getName(), intent.getComponent().getClassName());

        HelpFileActivity help = Robolectric.buildActivity(HelpFileActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) help.findViewById(R.id.webView));
        // The page reaches the WebView after setup returns, so the test polls until
        // loadDataWithBaseURL has been called.
        AppHost.waitUntil(() -> webView.getLastLoadDataWithBaseURL() != null);
        String page = webView.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Attributes, XP and levels"));
        assertTrue(page.contains("TaskHammer/Character.backup"));
    }

    @Test
    public void ratingQuestionComesEveryFifthStartUntilRate() {
        SharedPreferences preferences = AppHost.app().getSharedPreferences("taskhammer.pref", 0);
        // commit() writes at once, so the count is in place before the activity reads it.
        preferences.edit().putInt("Rating_Starts", 3).commit();

        // The counter moves from 3 to 4 here, which is not a rating start.
        assertNull(ratingQuestionAtStart());
        Dialog question = ratingQuestionAtStart();
        assertNotNull(question);
        // button2 only closes the dialog and leaves Rating_DoNotShow false, so the cycle goes on.
        question.findViewById(R.id.button2).performClick();
        assertFalse(question.isShowing());
        assertFalse(preferences.getBoolean("Rating_DoNotShow", false));

        // The loop index is the start number that the counter reaches; 6 to 9 stay quiet and start
        // 10 asks again.
        for (int start = 6; start < 10; start++) {
            assertNull(ratingQuestionAtStart());
        }
        question = ratingQuestionAtStart();
        question.findViewById(R.id.button1).performClick();
        Intent store = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.gardato.rpgtodo", store.getDataString());
        // Rating stores Rating_DoNotShow, so even start 15, which is a fifth start, shows nothing.
        assertTrue(preferences.getBoolean("Rating_DoNotShow", false));

        for (int start = 11; start <= 15; start++) {
            assertNull(ratingQuestionAtStart());
        }
    }

    /** Starts the app once and returns the rating question if it is showing. */
    private static Dialog ratingQuestionAtStart() {
        // Resetting drops the dialogs of earlier starts, so getLatestDialog can only return one
        // that this start opened.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // Checking the title keeps any other dialog shown at start from being taken for the rating
        // question.
        assertEquals(AppHost.app().getString(R.string.rating_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        return dialog;
    }
}
