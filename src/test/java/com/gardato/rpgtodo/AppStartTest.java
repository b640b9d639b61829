/*
 * Starts the app the way the launcher does, then checks the visible main menu and that the first
 * run creates exactly one character, stored as the current one.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CharactersContract;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheMenuAndCreatesTheCurrentCharacter() {
        Application app = AppHost.app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent comes from the manifest, so this fails if another activity is declared
        // as the launcher entry.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("RPG To-Do", "Tasks", "Character", "Settings", "Help"),
                AppHost.visibleTexts(activity.findViewById(R.id.mainMenu)));

        // The character is checked only after the started services have run.
        AppHost.runServices();
        try (Cursor characters = app.getContentResolver().query(CharactersContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, characters.getCount());
            characters.moveToFirst();
            // The -1 default makes a missing preference fail, since no row has id -1.
            assertEquals(characters.getLong(characters.getColumnIndexOrThrow("_id")),
                    app.getSharedPreferences("taskhammer.pref", 0).getLong("CurrentCharacterId", -1));
        }
    }
}
