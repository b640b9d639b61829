/*
 * Drives backup, restore and other settings through the real Settings screen. setUp opens it from
 * the main menu after the first-run services have created the current character, and run() clicks
 * a preference and returns the message of the result dialog. Data is compared as text dumps of the
 * providers, so a restore must bring back every column, ids included. The damaged-file tests check
 * both the shown message and that nothing changed.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.AppUtils;
import unnamed.Attribute;
import unnamed.Character;
import unnamed.CustomProgressDialog;
import unnamed.CharactersContract;
import unnamed.Priority;
import unnamed.RepetitionType;
import unnamed.Task;
import unnamed.TasksContract;
import unnamed.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private ContentResolver resolver;
    private SharedPreferences prefs;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        resolver = AppHost.app().getContentResolver();
        prefs = AppHost.app().getSharedPreferences("taskhammer.pref", Activity.MODE_PRIVATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Services run before the settings open, so the current character exists when a test reads
        // CurrentCharacterId.
        AppHost.runServices();
        main.findViewById(R.id.menuSettingsButton).performClick();
        // The settings screen is built from the intent the menu button started, so the test
        // follows the same path a user takes.
        Intent intent = shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsAreStoredWhereTheAppReadsThem() {
        click("Sound_Sounds");
        click("Notification_Vibrate");
        click("Notification_Ringtone");
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult delivers the picker's answer, and the preference must store the URI as its
        // string form.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // Each first click turns a preference that defaults to on into off; reading with a default
        // of true makes a missing key fail.
        assertFalse(prefs.getBoolean("Sound_Sounds", true));
        assertFalse(prefs.getBoolean("Notification_Vibrate", true));
        assertEquals(sound.toString(), prefs.getString("Notification_Ringtone", null));
    }

    @Test
    public void restoreBringsBackTheBackedUpCharacterAndTasks() {
        long charId = givenData();
        // Tasks are dumped before the backup, so the final compare shows that the restore rebuilt
        // the rows exactly, _id and every other column included.
        String tasks = dump(TasksContract.CONTENT_URI);
        assertEquals("The character and all tasks were saved to TaskHammer/Character.backup.", run("Backup"));

        rename(charId, "Changed");
        // The character is renamed and every task deleted, so only a real restore can bring both
        // back.
        resolver.delete(TasksContract.CONTENT_URI, null, null);
        assertEquals("The character and all tasks were restored from the backup.", run("Restore"));
        // Services started by the restore run before the character is read back.
        AppHost.runServices();
        Character restored = AppUtils.queryCharacter(resolver, charId);
        assertEquals("Hero", restored.name);
        assertEquals(30, restored.strength); // backed up as 0, recalculated from the completed task
        assertEquals(tasks, dump(TasksContract.CONTENT_URI));
    }

    @Test
    public void unnamedCharacterIsBackedUpAndRestoredUnnamedOnAndroidsDom() {
        // Selects the Harmony DOM parser that Android uses, so that a character without a name is
        // also checked with that parser; the property is cleared in finally so that later tests
        // get the default parser.
        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.harmony.xml.parsers.DocumentBuilderFactoryImpl");
        try {
            assertEquals("The character and all tasks were saved to TaskHammer/Character.backup.", run("Backup"));
            long charId = prefs.getLong("CurrentCharacterId", -1);
            rename(charId, "Changed");
            assertEquals("The character and all tasks were restored from the backup.", run("Restore"));
            assertTrue(TextUtils.isEmpty(AppUtils.queryCharacter(resolver, charId).name));
        } finally {
            System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
        }
    }

    @Test
    public void badBackupFilesAreRefusedAndLeaveTheDataAsItWas() throws Exception {
        long charId = givenData();
        run("Backup");
        rename(charId, "Changed");
        // The dumps are taken after the rename, so they hold "Changed"; each refused restore must
        // leave exactly this state.
        String characters = dump(CharactersContract.CONTENT_URI);
        String tasks = dump(TasksContract.CONTENT_URI);
        File file = AppUtils.getBackupFile();

        Document doc = AppUtils.loadEncryptedXml(file);
        Element root = doc.getDocumentElement();
        Element list = (Element) root.getFirstChild();
        Element first = (Element) list.getFirstChild();
        first.setAttribute("Name", "Cheat"); // its Hash is left as it was
        AppUtils.saveEncryptedXml(doc, file);
        // The record's hash no longer matches its changed attribute, so the file is reported as
        // damaged.
        assertEquals("The backup file is damaged.", run("Restore"));

        Element second = (Element) first.cloneNode(true);
        second.setAttribute("ID", "99");
        list.appendChild(second);
        // The copy with ID 99 and every element above it get new hashes, children before their
        // parents, so this file passes the hash checks and the restore still refuses its content.
        for (Element e : new Element[] { first, second, list, root }) {
            AppUtils.createHashAttribute(doc, e);
        }
        AppUtils.saveEncryptedXml(doc, file);
        assertEquals("The backup file is not in a known format.", run("Restore"));

        try (FileOutputStream out = new FileOutputStream(file)) {
            // A bare root written as plain bytes is also refused as an unknown format.
            out.write("<TaskHammerData/>".getBytes("UTF-8"));
        }
        assertEquals("The backup file is not in a known format.", run("Restore"));

        assertTrue(file.delete());
        assertEquals("The backup file could not be read. Check that TaskHammer/Character.backup exists.", run("Restore"));
        assertEquals(characters, dump(CharactersContract.CONTENT_URI));
        assertEquals(tasks, dump(TasksContract.CONTENT_URI));
    }

    @Test
    public void oneButtonAlertRunsItsDismissActionOnOk() {
        // A one-element array lets the lambda set a flag, because captured locals must be
        // effectively final.
        boolean[] ran = {false};
        Dialog dialog = UiUtils.showAlertDialog(settings, R.string.backup_backupSuccessTitle,
                R.string.backup_backupSuccessMessage, R.string.ok, () -> ran[0] = true);
        // Clicking the single button must both run the action and dismiss the dialog.
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(ran[0] && !dialog.isShowing());
    }

    /** The current character named Hero with stats 0, a completed task and an open repeating one. */
    private long givenData() {
        // Builds on the character created at startup instead of inserting one, so its id stays the
        // one in CurrentCharacterId.
        long charId = prefs.getLong("CurrentCharacterId", -1);
        rename(charId, "Hero");
        insertTask(charId, "Slay", 1000000L, 922337203685477L, RepetitionType.NONE);
        insertTask(charId, "Train", 922337203685477L, 2000000000000L, RepetitionType.EVERY_WEEK);
        return charId;
    }

    private void insertTask(long charId, String title, long completed, long due, RepetitionType repetition) {
        Task task = new Task();
        task.title = title;
        // The notes hold & and <, so a backup must escape XML special characters and a restore
        // must unescape them.
        task.notes = "note & <" + title + ">";
        task.difficulty = Priority.HIGH;
        task.statType = Attribute.STRENGTH;
        task.characterId = charId;
        task.completedDateTime = completed;
        task.reminderDateTime = due;
        task.repetition = repetition;
        task.nextId = 5;
        task.xp = 30;
        task.refreshDisplayFields();
        AppUtils.insertTask(resolver, task);
    }

    private void rename(long charId, String name) {
        Character character = AppUtils.queryCharacter(resolver, charId);
        character.name = name;
        AppUtils.updateCharacter(resolver, character);
    }

    private String dump(Uri uri) {
        StringBuilder rows = new StringBuilder();
        // Sorting by _id makes the dump independent of query order; values are read as strings so
        // that every column type compares.
        try (Cursor cursor = resolver.query(uri, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
                }
                rows.append('\n');
            }
        }
        return rows.toString();
    }

    /**
     * Finds the preference by key among the list adapter's items and clicks its row; an unknown
     * key fails with the key as the message.
     */
    private void click(String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    /** Clicks the preference and returns the message of the dialog shown after the progress dialog. */
    private String run(String key) {
        // Counts the dialogs shown so far, so the new ones can be found: the click must show
        // exactly two more, the progress dialog at index before, already dismissed, and the result
        // dialog last.
        int before = ShadowDialog.getShownDialogs().size();
        click(key);
        AppHost.waitUntil(() -> ShadowDialog.getShownDialogs().size() == before + 2);
        Dialog progress = ShadowDialog.getShownDialogs().get(before);
        assertTrue(progress instanceof CustomProgressDialog && !progress.isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }
}
