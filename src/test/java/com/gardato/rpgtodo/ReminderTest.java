/*
 * Robolectric tests for task reminders, driven through RequestService just as the app drives them.
 * A task is saved through the service; an alarm is expected only while the task is open and its
 * time is still ahead. Firing the alarm's PendingIntent makes the service raise a notification,
 * whose sound comes from the preferences. A boot broadcast or an app start re-creates alarms and
 * raises reminders that were missed. Every service request only queues an intent, so each test
 * calls AppHost.runServices before it checks the alarms or notifications. The helpers save, taskId
 * and raise find tasks by title and notifications by task id.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.AppUtils;
import unnamed.Attribute;
import unnamed.Priority;
import unnamed.RepetitionType;
import unnamed.Task;
import unnamed.TaskDetailsFragment;
import unnamed.TasksContract;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One hour in milliseconds (60 × 60 × 1000), used to put reminder times safely in the past or
     * the future.
     */
    private static final long HOUR = 3600000L;
    private final Application app = AppHost.app();
    /**
     * The shadow records every alarm set or cancelled on the app's AlarmManager, so the tests can
     * count and inspect them.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Test
    public void savedTaskWithDueTimeRingsAndItsNotificationOpensIt() throws Exception {
        // Launching first creates the character and runs the start-up work, which also stores the
        // default ringtone that is checked further down.
        launch();
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, new Intent("AddTask")).setup().get();
        TaskDetailsFragment form = (TaskDetailsFragment) details.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditText) details.findViewById(R.id.taskDetails_title)).setText("Feed the dragon");
        form.onPriorityChanged(Priority.HIGH);
        form.onAttributeSelected(Attribute.STRENGTH);
        long due = System.currentTimeMillis() + HOUR;
        form.onDateSelected(due, RepetitionType.NONE);
        details.findViewById(R.id.doneButton).performClick();
        // Saving runs in the service, and that is where the alarm is scheduled.
        AppHost.runServices();

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for the exact due time, with no rounding.
        assertEquals(due, alarm.triggerAtTime);
        // Sending the PendingIntent does what the alarm would do when it fires; the next
        // runServices lets the service turn it into a notification.
        alarm.operation.send();
        AppHost.runServices();
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Feed the dragon", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("High priority", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Reminder: Feed the dragon", notification.tickerText.toString());
        // With no user ringtone, the sound is the default ringtone that the start-up work stored.
        assertEquals(Uri.parse(prefs().getString("Notification_DefaultRingtone", null)), notification.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);

        // The content intent saved in the notification rebuilds the details screen for this task.
        TaskDetailsActivity opened = Robolectric.buildActivity(TaskDetailsActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        EditText title = opened.findViewById(R.id.taskDetails_title);
        // The task is loaded after setup returns, so the title is polled until it appears.
        AppHost.waitUntil(() -> "Feed the dragon".equals(title.getText().toString()));
    }

    @Test
    public void onlyAnOpenTaskWithAFutureTimeKeepsAnAlarm() {
        long now = System.currentTimeMillis();
        long id = save("Timed", now + HOUR);
        // endOfDay(1) is 23:59:59.999 tomorrow, the form a date-only reminder takes (see the
        // picker test), and it gets no alarm.
        save("Date only", endOfDay(1));
        // A time an hour in the past schedules nothing, so only "Timed" holds an alarm.
        save("Late", now - HOUR);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);

        // A notification is raised first so the test can show that completing removes it along
        // with the alarm.
        raise(id);
        RequestService.startCompleteTask(app, id, now);
        AppHost.runServices();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());

        RequestService.startUncompleteTask(app, id);
        AppHost.runServices();
        assertEquals(now + HOUR, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Postponing by 1 moves the reminder one calendar day later at the same local time; for
        // example, 14:00 today becomes 14:00 tomorrow. The single alarm that remains shows the old
        // one was replaced, not added to.
        RequestService.startPostponeTask(app, id, 1);
        AppHost.runServices();
        // Calendar.add keeps the local clock time across a daylight-saving change, as the
        // postponed reminder must.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(now + HOUR);
        next.add(Calendar.DATE, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);

        raise(id);
        RequestService.startDeleteTask(app, id);
        AppHost.runServices();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());

        // Completing a daily task schedules its next occurrence one day after its time, the same
        // value the postponed task got.
        Task daily = AppUtils.queryTask(app.getContentResolver(), save("Daily", now + HOUR));
        daily.repetition = RepetitionType.EVERY_DAY;
        AppUtils.updateTask(app.getContentResolver(), daily);
        RequestService.startCompleteTask(app, daily.rowId, now);
        AppHost.runServices();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void soundIsTheUsersRingtoneElseTheGongElseTheSystemDefault() {
        long id = save("Ring", System.currentTimeMillis() + HOUR);
        // No ringtone preference at all falls back to the system's default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, raise(id).sound);

        Uri gong = Uri.parse("content://media/external/audio/media/7");
        Uri chosen = Uri.parse("content://media/external/audio/media/9");
        prefs().edit().putString("Notification_DefaultRingtone", gong.toString()).commit();
        // The gong stored as Notification_DefaultRingtone wins over the system default.
        assertEquals(gong, raise(id).sound);

        // A user ringtone wins over the gong, and Notification_Vibrate false clears the vibrate
        // bit.
        prefs().edit().putString("Notification_Ringtone", chosen.toString()).putBoolean("Notification_Vibrate", false).commit();
        Notification notification = raise(id);
        assertEquals(chosen, notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);

        // An empty user ringtone means a silent notification (null sound), not a fall back to the
        // gong.
        prefs().edit().putString("Notification_Ringtone", "").commit();
        assertNull(raise(id).sound);
    }

    @Test
    public void afterABootAlarmsAreSetAgainAndMissedRemindersRaised() {
        long now = System.currentTimeMillis();
        long future = save("Future", now + HOUR);
        long missed = save("Missed", now + 2 * HOUR);
        long rang = save("Rang", now + 3 * HOUR);
        save("Date only", endOfDay(1));
        save("Done", now + HOUR);
        // This request is queued here; the runServices inside raise(rang) carries it out.
        RequestService.startCompleteTask(app, taskId("Done"), now);
        // "Rang" now has a notification already, so after the boot it must not ring again.
        raise(rang);
        // the device is off while the times of "Missed" and "Rang" pass
        ContentValues passed = new ContentValues();
        passed.put("DeadlineDate", now - HOUR);
        // Writing the column through the provider puts the times in the past without the service,
        // so the alarms are left as they were.
        app.getContentResolver().update(TasksContract.CONTENT_URI, passed, "Title IN (?, ?)", new String[] { "Missed", "Rang" });
        // Clearing alarms and notifications is what the shutdown leaves behind before the boot
        // broadcast.
        cancelAlarmsAndNotifications();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.runServices();
        // "Future" is the only open task with a time still ahead; "Date only" and "Done" get no
        // alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(future, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getLongExtra(RequestService.extraTaskId, -1));
        // Only "Missed" is raised: "Rang" was raised before the boot, and the notification id is
        // the task id cast to int.
        assertEquals(1, notifications.size());
        assertEquals("Missed", notifications.getNotification((int) missed).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // starting the app sets the alarms again too, and a raised reminder does not ring twice
        cancelAlarmsAndNotifications();
        launch();
        // The app start alone rebuilds the single alarm, and "Missed", already raised, is not
        // notified twice.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());
    }

    @Test
    public void gongIsCopiedOnceAndRegisteredAsTheDefaultSound() throws Exception {
        RequestService.startBackgroundInitialize(app);
        AppHost.runServices();
        File gong = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "task_hammer_gong.ogg");
        // The copy must match the raw resource byte for byte.
        assertArrayEquals(app.getResources().openRawResource(R.raw.gong).readAllBytes(), Files.readAllBytes(gong.toPath()));
        String uri = prefs().getString("Notification_DefaultRingtone", null);
        assertMediaRow(gong);

        // a later start whose URI was lost finds the gong in the device's media store, which keeps its rows
        prefs().edit().remove("Notification_DefaultRingtone").commit();
        RequestService.startBackgroundInitialize(app);
        // This runs the one intent that was just started, through the service's create, handle and
        // destroy steps.
        Robolectric.buildIntentService(RequestService.class, shadowOf(app).getNextStartedService()).create().handleIntent().destroy();
        // The same URI comes back, which shows the existing media row was found instead of a new
        // one being added.
        assertEquals(uri, prefs().getString("Notification_DefaultRingtone", null));
        // Exactly one row after the second run means the gong was neither copied nor registered
        // twice.
        assertMediaRow(gong);
    }

    private void assertMediaRow(File gong) {
        // getContentUriForPath picks the media volume from the file path; the row must hold the
        // absolute path and a non-zero is_notification.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(gong.getPath()),
                new String[] { "_data", "is_notification" }, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(gong.getAbsolutePath(), rows.getString(0));
            assertTrue(rows.getInt(1) != 0);
        }
    }

    /**
     * Cancelling each scheduled PendingIntent and then all notifications leaves the state a
     * rebooted device would have.
     */
    private void cancelAlarmsAndNotifications() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        app.getSystemService(NotificationManager.class).cancelAll();
    }

    private void launch() {
        // The launch intent comes from the manifest, so this starts the same activity a user's tap
        // would.
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        AppHost.runServices();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("taskhammer.pref", 0);
    }

    /**
     * Returns the last millisecond of the day `days` days from today in local time; for example,
     * endOfDay(1) is 23:59:59.999 tomorrow.
     */
    private static long endOfDay(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        day.set(Calendar.MILLISECOND, 999);
        return day.getTimeInMillis();
    }

    private long save(String title, long due) {
        // A character must exist so that CurrentCharacterId holds an id; otherwise -1 would be
        // stored.
        RequestService.startEnsureCharacter(app);
        AppHost.runServices();
        Task task = new Task();
        task.title = title;
        task.difficulty = Priority.LOW;
        task.statType = Attribute.VITALITY;
        task.characterId = prefs().getLong("CurrentCharacterId", -1);
        task.reminderDateTime = due;
        task.refreshDisplayFields();
        RequestService.startSaveTask(app, task, new Task());
        AppHost.runServices();
        // The id is looked up by title, so titles must be unique within a test: the first matching
        // row is returned.
        return taskId(title);
    }

    private long taskId(String title) {
        // moveToFirst is not checked; a title with no row makes getLong throw.
        try (Cursor row = app.getContentResolver().query(TasksContract.CONTENT_URI, new String[] { "_id" }, "Title = ?", new String[] { title }, null)) {
            row.moveToFirst();
            return row.getLong(0);
        }
    }

    private Notification raise(long id) {
        RequestService.startRaiseAlarm(app, id);
        AppHost.runServices();
        // Notifications are posted under the task id cast to int, so a second raise of the same
        // task replaces the first.
        return notifications.getNotification((int) id);
    }
}
