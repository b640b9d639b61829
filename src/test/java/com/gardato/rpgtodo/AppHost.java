/*
 * Lets the app's asynchronous work finish between test steps. idle() alternates running the main
 * looper with checking the support loaders' thread pool, runServices() builds each started
 * IntentService by hand, and waitUntil() repeats idle() until a condition holds. The layout and
 * text helpers let tests inspect views as laid out on a screen.
 */
package com.gardato.rpgtodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as Android would: the services it starts, and the loaders and
 * background tasks that run on threads of their own.
 */
final class AppHost {

    /**
     * ModernAsyncTask is loaded by name, and its static THREAD_POOL_EXECUTOR is read by
     * reflection, because loaders do their background work on that pool.
     */
    private static final Class<?> LOADER_TASK = ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
            "android.support.v4.content.ModernAsyncTask");

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main looper until it has nothing left to do now, also while the loaders the app
     * started are still reading on their own threads, so that no result reaches a later test.
     */
    static void idle() {
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(LOADER_TASK, "THREAD_POOL_EXECUTOR");
        // Stops only when no loader thread is busy, none is queued and the looper has nothing due.
        // A loader can post its result after the looper went idle, so all three are checked
        // together, with a 5 ms sleep between rounds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            sleep();
        }
    }

    /** Runs each service intent the app started, in order, until none is left. */
    static void runServices() {
        // DeviceMediaStore is registered under the media store authority before any service runs,
        // so services that use the media store reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        ShadowApplication shadow = shadowOf(app());
        idle();
        // Each handled intent is followed by idle(), so the work it posted, including further
        // started services, is picked up before the next intent is taken.
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; idle()) {
            Robolectric.buildIntentService(RequestService.class, intent).create().handleIntent().destroy();
        }
    }

    /** Idles the main looper until the condition holds or a few seconds have passed. */
    static void waitUntil(BooleanSupplier condition) {
        // 500 rounds of idle() plus a 5 ms sleep bound the wait; a condition that is still false
        // after that fails the test.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("condition not met");
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // The interruption becomes an AssertionError, so the helpers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Measures and lays out the view at a phone's size, so that lists create their rows. */
    static void layout(View view) {
        layout(view, 480, 800);
    }

    /** Measures and lays out the view at the given size in px. */
    static void layout(View view, int width, int height) {
        // EXACTLY specs force the given size whatever the layout params ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The texts of the visible text views below the view, in drawing order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // GONE and INVISIBLE views are skipped with their whole subtree, and TextViews with empty
        // text add nothing; the walk is depth-first, parent before children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
