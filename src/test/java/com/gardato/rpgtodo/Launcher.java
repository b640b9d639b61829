/*
 * Starting the app from its manifest gives the same path that a device launch takes, so a screen
 * can be inspected without an emulator. The activity chosen by the launch intent is built and set
 * up first. Then the pending services are run, and the main looper is given time for the results
 * of background work to reach the views. Only after layout are the texts read and the decor view
 * drawn.
 */
package com.gardato.rpgtodo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its user would, with Robolectric as its host: the manifest's launcher
 * activity, with the intent action given as -Daction (ShowTasks, ShowMenu), runs the services it
 * started, prints the visible texts of the screen and saves it as target/screen.png. Run on request
 * only (its name keeps it out of the test run): mvn test -Dtest=Launcher [-Daction=ShowTasks]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = AppHost.app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only the action is replaced; the component still comes from the manifest, and without
        // -Daction the usual MAIN action is kept.
        intent.setAction(System.getProperty("action", Intent.ACTION_MAIN));
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        AppHost.runServices();
        // About half a second in total (50 rounds of idle plus 10 ms) gives work started by the
        // services time to post its results back to the main thread.
        for (int i = 0; i < 50; i++) {
            AppHost.idle();
            Thread.sleep(10);
        }

        View screen = activity.getWindow().getDecorView();
        // Until layout has run the views have no size, so neither the visible texts nor the
        // drawing would show anything.
        AppHost.layout(screen);
        System.out.println("Screen " + launcher.getSimpleName() + " (" + intent.getAction() + "):");
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one that is still showing is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            for (String text : AppHost.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the module root under Maven;
        // FileOutputStream fails if target does not exist.
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
