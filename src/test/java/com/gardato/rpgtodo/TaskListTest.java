/*
 * Drives the task list on MainActivity through Robolectric as a user would. Each test inserts rows
 * straight into the tasks provider for the current character, builds MainActivity with a
 * "ShowTasks" intent, and waits until the list holds the expected number of rows. It then reads
 * headers and titles, opens long-press menus and dialogs, and checks which services or activities
 * were started. The fields activity, list and menu are set by show and longPress and read by every
 * later helper, so start or show must run before rows, pick, screen or completed, and longPress
 * must run before clicking on menu.
 */
package com.gardato.rpgtodo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppUtils;
import unnamed.Attribute;
import unnamed.DateTime;
import unnamed.Priority;
import unnamed.SoundPlayer;
import unnamed.Task;
import unnamed.TasksContract;

@RunWith(RobolectricTestRunner.class)
/** The task list screen (TasksFragment and TaskCursorAdapter in MainActivity), used as a user would. */
public class TaskListTest {

    /**
     * Value the tests store and compare for a task with no reminder or no completion; completed()
     * and the CompletedDate checks treat any other value as a set date.
     */
    private static final long NONE = 922337203685477L;
    private MainActivity activity;
    private ListView list;
    /**
     * List view of the most recent long-press dialog, replaced on each longPress call; item
     * positions clicked on it follow the order longPress returned.
     */
    private ListView menu;

    @Test
    public void firstStartShowsTheCurrentCharactersTasks() {
        // The controller is kept so that the same activity can be paused and resumed after the
        // rows below are inserted.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent("ShowTasks")).setup();
        // Runs what the startup queued before inserting; insert only starts its own character
        // request when no CurrentCharacterId is stored yet.
        AppHost.runServices();
        insert("Call mum", at(1, 10), Priority.HIGH, NONE);
        insert("Read", NONE, Priority.NONE, NONE);
        // Inserted for the current character id plus one, so it must not appear: the expected
        // texts hold just two tasks.
        insert("Not mine", at(1, 9), Priority.LOW, NONE, characterId() + 1);
        // The pause and resume is what this test relies on for the list to show rows inserted
        // after setup.
        controller.pause().resume();

        show(controller.get(), 2);
        // The HIGH task shows Strength and the NONE task shows Vitality, because insert picks the
        // attribute from the priority.
        assertEquals(asList("Tomorrow", "10:00 AM", "Call mum", "Strength", "No reminder", "Read", "Vitality"),
                AppHost.visibleTexts(list));
    }

    @Test
    public void daysGetOneHeaderEachOverdueAndNoReminderTasksShareOne() {
        insert("Someday", NONE, Priority.NONE, NONE);
        insert("Anytime", NONE, Priority.NONE, NONE);
        insert("A late", at(0, 20), Priority.MEDIUM, NONE);
        insert("B early", at(0, 8), Priority.MEDIUM, NONE);
        // The last millisecond of today still falls under Today, and the expected order puts this
        // HIGH task above the earlier MEDIUM ones, with B early at 8:00 before A late at 20:00.
        insert("C urgent", DateTime.startOfToday().addDays(1).toMillis() - 1, Priority.HIGH, NONE);
        insert("Late", at(-1, 9), Priority.HIGH, NONE);
        insert("Old", at(-2, 10), Priority.LOW, NONE);

        // Old, two days back and LOW, comes before Late, yesterday and HIGH, inside the one
        // Overdue header; only the first row of each group shows its section.
        start(7);
        assertEquals(asList("Overdue: Old", "Late", "Today: C urgent", "B early", "A late",
                "No reminder: Anytime", "Someday"), rows());
        // Child 1 is Late, whose second subtitle names its day rather than a time.
        assertEquals("Yesterday", text(list.getChildAt(1), R.id.taskSubtitle2));
    }

    @Test
    public void pickedListIsShownAndRememberedButNotTheCompletedList() {
        insert("Soon", at(1, 10), Priority.LOW, NONE);
        insert("Someday", NONE, Priority.LOW, NONE);
        // Reminder five days back but completed one millisecond after today began, so the
        // completed list files it under Today.
        insert("Done", at(-5, 10), Priority.LOW, DateTime.startOfToday().toMillis() + 1);
        start(2);
        // The completed task is left out of the default list.
        assertEquals(asList("Tomorrow: Soon", "No reminder: Someday"), rows());

        pick(R.id.taskList_todayTomorrow);
        // Polls because the list reloads after the pick; Someday, having no reminder, drops out of
        // Today and tomorrow.
        AppHost.waitUntil(() -> list.getCount() == 1);
        assertEquals(asList("Tomorrow: Soon"), rows());
        pick(R.id.taskList_completedTasks);
        AppHost.waitUntil(() -> rows().equals(asList("Today: Done")));
        assertEquals("Completed tasks", text(screen(), R.id.topBar_title));
        // The empty view carries the completed list's own text, checked here while a row is shown.
        assertEquals("No completed tasks yet.", text(screen(), android.R.id.empty));

        // A new activity reopens the previously picked list, Today and tomorrow, and not Completed
        // tasks, which was picked last.
        start(1);
        assertEquals("Today and tomorrow", text(screen(), R.id.topBar_title));
        assertEquals(asList("Tomorrow: Soon"), rows());
    }

    @Test
    public void checkCompletesWithAFanfareWhenSoundsAreOnAndUncheckUncompletes() {
        long id = insert("Run", at(1, 10), Priority.LOW, NONE);
        // Sounds are switched off first, so this completion must play no fanfare.
        AppHost.app().getSharedPreferences("taskhammer.pref", 0).edit().putBoolean("Sound_Sounds", false).commit();
        start(1);
        // Reads the private soundPool field of the SoundPlayer singleton; clearPlayed forgets
        // anything played before the click.
        SoundPool sounds = ReflectionHelpers.getField(SoundPlayer.getInstance(), "soundPool");
        shadowOf(sounds).clearPlayed();

        list.getChildAt(0).findViewById(R.id.taskCheckbox).performClick();
        // The click only queues the request; nothing changes in the database until runServices
        // below.
        assertService("ComplateTask", id);
        AppHost.runServices();
        // Polls the adapter's cursor until its first row shows a completion date.
        AppHost.waitUntil(() -> completed());
        assertEquals(asList("Tomorrow: Run"), rows());
        // The completed task stays in the list under Tomorrow, checked and drawn in the inactive
        // text colour.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.taskCheckbox)).isChecked());
        assertEquals(activity.getResources().getColor(R.color.textNormalInactive),
                ((TextView) list.getChildAt(0).findViewById(R.id.taskTitle)).getCurrentTextColor());
        assertFalse(fanfare(sounds));

        list.getChildAt(0).findViewById(R.id.taskCheckbox).performClick();
        assertService("UncomplateTask", id);
        AppHost.runServices();
        // Uncompleting writes NONE back into CompletedDate.
        assertEquals(NONE, column(id, "CompletedDate"));
        AppHost.waitUntil(() -> !completed());

        // With sounds on, the third click both completes the task and plays one of the two
        // fanfares.
        AppHost.app().getSharedPreferences("taskhammer.pref", 0).edit().putBoolean("Sound_Sounds", true).commit();
        list.getChildAt(0).findViewById(R.id.taskCheckbox).performClick();
        AppHost.runServices();
        assertTrue(column(id, "CompletedDate") != NONE);
        assertTrue(fanfare(sounds));
    }

    @Test
    public void longPressPostponesOnlyOpenTasksWithAReminder() {
        long id = insert("Trip", at(1, 10), Priority.LOW, NONE);
        insert("Idea", NONE, Priority.LOW, NONE);
        insert("Done", at(1, 9), Priority.HIGH, System.currentTimeMillis());
        start(3);
        // The completed Done (HIGH, 9:00) is listed before Trip (LOW, 10:00) under the shared
        // Tomorrow header.
        assertEquals(asList("Tomorrow: Done", "Trip", "No reminder: Idea"), rows());

        // Rows 0 (completed) and 2 (no reminder) offer only Delete; only row 1, open and dated,
        // offers the postpones.
        assertEquals(asList("Delete"), longPress(0));
        assertEquals(asList("Delete"), longPress(2));
        assertEquals(asList("Postpone 1 day", "Postpone 7 days", "Delete"), longPress(1));
        // Position 1 is Postpone 7 days, moving the deadline from day +1 at 10:00 to day +8 at
        // 10:00.
        menu.performItemClick(null, 1, 0);
        AppHost.runServices();
        assertEquals(at(8, 10), column(id, "DeadlineDate"));
    }

    @Test
    public void deleteOnlyAfterConfirming() {
        long id = insert("Idea", NONE, Priority.LOW, NONE);
        start(1);

        longPress(0);
        // For an undated task position 0 is Delete, the only item its menu has.
        menu.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(asList("Delete task", "Do you want to delete this task?", "Delete", "Keep"),
                AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        // Pressing button2 closes the dialog without queuing any service, as the null check below
        // proves.
        dialog.findViewById(R.id.button2).performClick();
        assertNull(shadowOf(AppHost.app()).peekNextStartedService());

        longPress(0);
        menu.performItemClick(null, 0, 0);
        // Pressing button1 confirms, and only then is DeleteTask queued for this id.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertService("DeleteTask", id);
        AppHost.runServices();
        AppHost.waitUntil(() -> list.getCount() == 0);
        // With no rows left, the list's empty view is on screen.
        assertTrue(list.getEmptyView().isShown());
    }

    @Test
    public void addButtonAndTapOpenTaskDetails() {
        long id = insert("Trip", at(1, 10), Priority.LOW, NONE);
        start(1);

        screen().findViewById(R.id.addTaskButton).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("AddTask", add.getAction());

        // The row's item id is passed along, and TaskDetailsActivity receives it as the task id
        // extra.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra(RequestService.extraTaskId, -1));
    }

    /**
     * Makes sure a current character exists before the first insert, then adds the row for that
     * character.
     */
    private static long insert(String title, long due, Priority priority, long completed) {
        if (characterId() == -1) {
            RequestService.startEnsureCharacter(AppHost.app());
            AppHost.runServices();
        }
        return insert(title, due, priority, completed, characterId());
    }

    private static long insert(String title, long due, Priority priority, long completed, long characterId) {
        Task task = new Task();
        task.title = title;
        task.difficulty = priority;
        // HIGH tasks get STRENGTH and all other priorities get VITALITY, which is the attribute
        // text the list assertions expect.
        task.statType = priority == Priority.HIGH ? Attribute.STRENGTH : Attribute.VITALITY;
        task.reminderDateTime = due;
        task.completedDateTime = completed;
        task.characterId = characterId;
        task.refreshDisplayFields();
        return AppUtils.insertTask(AppHost.app().getContentResolver(), task);
    }

    private static long characterId() {
        // Returns -1 while no character has been stored.
        return AppHost.app().getSharedPreferences("taskhammer.pref", 0).getLong("CurrentCharacterId", -1);
    }

    /**
     * Day offset from today at a whole hour with zero minutes, for example at(1, 10) is tomorrow
     * 10:00 and at(-1, 9) is yesterday 09:00.
     */
    private static long at(int days, int hour) {
        DateTime time = DateTime.startOfToday().addDays(days);
        time.calendar.set(Calendar.HOUR_OF_DAY, hour);
        return time.toMillis();
    }

    private void start(int rows) {
        // Each call builds a fresh MainActivity, so the list picked earlier must come from stored
        // state.
        show(Robolectric.buildActivity(MainActivity.class, new Intent("ShowTasks")).setup().get(), rows);
        AppHost.runServices();
    }

    private void show(MainActivity shown, int rows) {
        activity = shown;
        list = activity.findViewById(android.R.id.list);
        // Waits for the adapter and the exact row count, then lays out the window so getChildAt
        // returns real rows.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getCount() == rows);
        AppHost.layout(activity.getWindow().getDecorView());
    }

    /** Per visible row: its section header, if shown, and its title. */
    private List<String> rows() {
        // Lays out again so the children reflect data that changed since show.
        AppHost.layout(activity.getWindow().getDecorView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View section = list.getChildAt(i).findViewById(R.id.taskSection);
            // A row with a visible header reads as "Today: C urgent", and a row without one reads
            // as just its title.
            rows.add((section.getVisibility() == View.VISIBLE ? text(section) + ": " : "")
                    + text(list.getChildAt(i), R.id.taskTitle));
        }
        return rows;
    }

    private View screen() {
        // The list's grandparent is the screen that holds the top bar title, the add button and
        // the empty view.
        return (View) list.getParent().getParent();
    }

    private void pick(int listId) {
        screen().findViewById(R.id.topBar_title).performClick();
        // Lets the main looper run so the picker dialog fragment is added and can be found by its
        // tag.
        AppHost.idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TaskListDialog");
        picker.getDialog().findViewById(listId).performClick();
        AppHost.idle();
    }

    private List<String> longPress(int row) {
        list.showContextMenuForChild(list.getChildAt(row));
        // The context menu comes up as an alert dialog; its list view is kept in menu for later
        // item clicks.
        menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            items.add(menu.getItemAtPosition(i).toString());
        }
        return items;
    }

    private boolean completed() {
        // Checks only the first row, which is enough because the tests calling this have a single
        // task.
        Cursor cursor = ((android.support.v4.widget.CursorAdapter) list.getAdapter()).getCursor();
        return cursor.moveToFirst() && cursor.getLong(cursor.getColumnIndex("CompletedDate")) != NONE;
    }

    private static boolean fanfare(SoundPool sounds) {
        return shadowOf(sounds).wasResourcePlayed(R.raw.fanfare_short) || shadowOf(sounds).wasResourcePlayed(R.raw.fanfare_long);
    }

    private static void assertService(String action, long taskId) {
        // Peeks without removing, so runServices afterwards still processes the same intent.
        Intent intent = shadowOf(AppHost.app()).peekNextStartedService();
        assertEquals(action, intent.getAction());
        assertEquals(taskId, intent.getLongExtra(RequestService.extraTaskId, -1));
    }

    private static long column(long id, String name) {
        // Queries the single task row by appending its id to the tasks URI; getColumnIndexOrThrow
        // fails on an unknown column name.
        Uri uri = Uri.withAppendedPath(TasksContract.CONTENT_URI, String.valueOf(id));
        try (Cursor cursor = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndexOrThrow(name));
        }
    }

    /**
     * Each id is looked up inside the view found for the previous one, and with no ids the view
     * itself must be the TextView.
     */
    private static String text(View view, int... ids) {
        for (int id : ids) {
            view = view.findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }
}
