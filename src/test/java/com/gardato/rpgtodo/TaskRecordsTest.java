/*
 * Checks task records and character experience end to end through RequestService requests and
 * reads back through AppUtils. setUp ensures a character, keeps its id in charId, and records
 * every local broadcast for IntentLauncher.taskCompletedAction in broadcasts, newest last. Each
 * request takes effect only after AppHost.runServices, and tests that read broadcasts also call
 * AppHost.idle before looking. Expected experience values trace a base per priority (NONE 35, LOW
 * 75, MEDIUM 150, HIGH 300 at level 1) scaled by the attribute's level and by how many tasks were
 * done today.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;
import unnamed.Attribute;
import unnamed.Character;
import unnamed.DateTime;
import unnamed.IntentLauncher;
import unnamed.Priority;
import unnamed.RepetitionType;
import unnamed.Task;
import unnamed.TasksContract;

@RunWith(RobolectricTestRunner.class)
public class TaskRecordsTest {

    /**
     * Value stored for a missing reminder or completion date, compared against the read-back
     * fields.
     */
    private static final long NONE = 922337203685477L;
    private final Application app = AppHost.app();
    /**
     * Filled by the receiver registered in setUp; tests read the last element after a change.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private long charId;

    @Before
    public void setUp() {
        RequestService.startEnsureCharacter(app);
        AppHost.runServices();
        // Must run after the ensure request, which is what stores CurrentCharacterId.
        charId = app.getSharedPreferences("taskhammer.pref", 0).getLong("CurrentCharacterId", -1);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(IntentLauncher.taskCompletedAction));
    }

    @Test
    public void savedTaskReadsBackAndCompletingGivesXp() {
        long due = at(2027, Calendar.JANUARY, 8, 9, 30);
        Task task = task(Priority.MEDIUM, Attribute.STRENGTH, RepetitionType.EVERY_WEEK, due);
        long id = save(task);

        Task read = AppUtils.queryTask(app.getContentResolver(), id);
        assertEquals(due, read.reminderDateTime);
        // reminderDay holds midnight of the reminder's date, here January 8 with the hour and
        // minute cleared.
        assertEquals(at(2027, Calendar.JANUARY, 8, 0, 0), read.reminderDay);
        assertEquals(NONE, read.completedDateTime);
        assertEquals(NONE, read.completedDay);
        assertEquals(Priority.MEDIUM, read.difficulty);
        assertEquals(Attribute.STRENGTH, read.statType);
        assertEquals(RepetitionType.EVERY_WEEK, read.repetition);
        assertEquals("Notes", read.notes);
        assertEquals(charId, read.characterId);

        long done = System.currentTimeMillis();
        RequestService.startCompleteTask(app, id, done);
        AppHost.runServices();
        AppHost.idle();
        read = AppUtils.queryTask(app.getContentResolver(), id);
        assertEquals(done, read.completedDateTime);
        // A MEDIUM task at level 1 with no other completions today earns 150 experience, all of
        // which goes into strength and the total.
        assertEquals(150, read.xp);
        assertEquals(due, read.reminderDateTime);
        Character character = character();
        assertEquals(150, character.strength);
        assertEquals(150, character.total);
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        // The broadcast reports level 1 with no change, a strength value of 1, and 150 experience
        // gained out of 150.
        assertEquals(1, sent.getIntExtra(RequestService.extraLevelValue, -1));
        assertEquals(0, sent.getIntExtra(RequestService.extraLevelChange, -1));
        assertEquals(Attribute.STRENGTH.value, sent.getIntExtra(RequestService.extraAttribute, -1));
        assertEquals(1, sent.getIntExtra(RequestService.extraAttributeValue, -1));
        assertEquals(150, sent.getIntExtra(RequestService.extraXpValue, -1));
        assertEquals(150, sent.getIntExtra(RequestService.extraXpChange, -1));
    }

    @Test
    public void xpFollowsPriorityLevelAndTasksDoneToday() {
        Character character = character();
        character.strength = 6000; // level 4 gives a factor of 1.5
        AppUtils.updateCharacter(app.getContentResolver(), character);
        // The HIGH base of 300 times the level 4 factor 1.5 gives 450.
        assertEquals(450, complete(task(Priority.HIGH, Attribute.STRENGTH, RepetitionType.NONE, NONE)));

        // Seven more HIGH tasks done today make a load of 8; those done before today or by
        // another character do not count.
        long now = System.currentTimeMillis();
        // Exactly 24 hours earlier is always a past date, so these seven rows count as done before
        // today.
        long yesterday = now - 24 * 3600 * 1000L;
        for (int i = 0; i < 7; i++) {
            insertDone(charId, now);
            insertDone(charId, yesterday);
            insertDone(charId + 1, now);
        }
        // 35 × 0.8 = 28: the VITALITY task gets no 1.5 factor, so the level factor depends on the
        // task's own attribute.
        assertEquals(Math.round(35 * 0.8f), complete(task(Priority.NONE, Attribute.VITALITY, RepetitionType.NONE, NONE)));
        // With the NONE task also done today the load factor falls to 0.8^1.125 ≈ 0.778, and 75 ×
        // 0.778 ≈ 58.35, which rounds to 58.
        assertEquals(Math.round(75 * (float) Math.pow(0.8f, 1.125f)),
                complete(task(Priority.LOW, Attribute.VITALITY, RepetitionType.NONE, NONE)));
    }

    @Test
    public void repeatingTaskGetsOneNextOccurrenceOnItsNextDueDate() {
        // Each case holds a repetition, a January 2027 start day, and the month and day the next
        // occurrence is expected on.
        Object[][] cases = {
            { RepetitionType.EVERY_DAY, 8, Calendar.JANUARY, 9 },
            { RepetitionType.MONDAY_TO_FRIDAY, 7, Calendar.JANUARY, 8 },  // Thursday to Friday
            { RepetitionType.MONDAY_TO_FRIDAY, 8, Calendar.JANUARY, 11 }, // Friday to Monday
            { RepetitionType.MONDAY_TO_FRIDAY, 9, Calendar.JANUARY, 11 }, // Saturday to Monday
            { RepetitionType.EVERY_WEEK, 8, Calendar.JANUARY, 15 },
            { RepetitionType.EVERY_MONTH, 8, Calendar.FEBRUARY, 8 },
        };
        for (Object[] c : cases) {
            long id = save(task(Priority.LOW, Attribute.CHARISMA, (RepetitionType) c[0],
                    at(2027, Calendar.JANUARY, (Integer) c[1], 7, 15)));
            RequestService.startCompleteTask(app, id, System.currentTimeMillis());
            AppHost.runServices();
            // The completed task's nextId points to the occurrence created for it.
            Task next = AppUtils.queryTask(app.getContentResolver(), AppUtils.queryTask(app.getContentResolver(), id).nextId);
            String name = c[0] + " from " + c[1];
            assertEquals(name, at(2027, (Integer) c[2], (Integer) c[3], 7, 15), next.reminderDateTime);
            assertEquals(name, at(2027, (Integer) c[2], (Integer) c[3], 0, 0), next.reminderDay);
            assertEquals(name, c[0], next.repetition);
            // The new occurrence is open and holds no experience.
            assertFalse(name, next.isCompleted());
            assertEquals(name, 0, next.xp);
        }

        // The last case saved the monthly task and then created its next occurrence, so the
        // highest id minus one is that monthly task.
        long id = lastId() - 1;
        int rows = count();
        RequestService.startUncompleteTask(app, id);
        RequestService.startCompleteTask(app, id, System.currentTimeMillis());
        AppHost.runServices();
        // Uncompleting and completing again leaves the row count unchanged and nextId still on the
        // existing occurrence, so no second copy is made.
        assertEquals(rows, count());
        assertEquals(lastId(), AppUtils.queryTask(app.getContentResolver(), id).nextId);
    }

    @Test
    public void uncompleteAndDeleteTakeXpBackAndRecalculateRebuildsIt() {
        long first = save(task(Priority.MEDIUM, Attribute.INTELLIGENCE, RepetitionType.NONE, NONE));
        long second = save(task(Priority.HIGH, Attribute.INTELLIGENCE, RepetitionType.NONE, NONE));
        long open = save(task(Priority.HIGH, Attribute.PERSEVERANCE, RepetitionType.NONE, NONE));
        RequestService.startCompleteTask(app, first, System.currentTimeMillis());
        RequestService.startCompleteTask(app, second, System.currentTimeMillis());
        AppHost.runServices();
        // MEDIUM 150 plus HIGH 300, both in intelligence.
        assertEquals(450, character().intelligence);

        RequestService.startUncompleteTask(app, first);
        RequestService.startUncompleteTask(app, open); // not completed: takes nothing
        AppHost.runServices();
        AppHost.idle();
        // 450 − 150 = 300 after the MEDIUM task is uncompleted; perseverance stays 0.
        assertEquals(300, character().intelligence);
        assertEquals(0, character().perseverance);
        assertFalse(AppUtils.queryTask(app.getContentResolver(), first).isCompleted());
        // The uncomplete broadcast reports the 150 taken back as a negative change.
        assertEquals(-150, broadcasts.get(broadcasts.size() - 1).getIntExtra(RequestService.extraXpChange, 0));

        // A done task of another character must be ignored by the recalculation below.
        insertDone(charId + 1, System.currentTimeMillis());
        Character character = character();
        // Wrong values written on purpose: the recalculation must rebuild intelligence from
        // completed tasks and drop the stray charisma, as the total of 300 shows.
        character.intelligence = 9999;
        character.charisma = 5;
        AppUtils.updateCharacter(app.getContentResolver(), character);
        RequestService.startRecalculateCharacter(app);
        AppHost.runServices();
        assertEquals(300, character().intelligence);
        assertEquals(300, character().total);

        // Deleting the completed HIGH task takes back its 300; deleting the already uncompleted
        // task takes nothing, so the total ends at 0.
        RequestService.startDeleteTask(app, second);
        RequestService.startDeleteTask(app, first);
        AppHost.runServices();
        assertNull(AppUtils.queryTask(app.getContentResolver(), second));
        assertEquals(0, character().total);
    }

    @Test
    public void savingACompletedTaskWithAnotherAttributeMovesItsXp() {
        long id = save(task(Priority.MEDIUM, Attribute.STRENGTH, RepetitionType.NONE, NONE));
        Task original = AppUtils.queryTask(app.getContentResolver(), id);
        Task edited = AppUtils.queryTask(app.getContentResolver(), id);
        edited.completedDateTime = System.currentTimeMillis();
        // Saving with a completion date set over an open original completes the task, giving
        // MEDIUM 150 in strength.
        RequestService.startSaveTask(app, edited, original);
        AppHost.runServices();
        assertEquals(150, character().strength);

        original = AppUtils.queryTask(app.getContentResolver(), id);
        edited = AppUtils.queryTask(app.getContentResolver(), id);
        // Changing only the attribute of a completed task moves its 150 from strength to charisma
        // and leaves the total unchanged.
        edited.statType = Attribute.CHARISMA;
        RequestService.startSaveTask(app, edited, original);
        AppHost.runServices();
        assertEquals(0, character().strength);
        assertEquals(150, character().charisma);
        assertEquals(150, character().total);

        original = AppUtils.queryTask(app.getContentResolver(), id);
        edited = AppUtils.queryTask(app.getContentResolver(), id);
        // Uncompleting and changing the attribute in one save removes all experience while the new
        // attribute is still stored.
        edited.completedDateTime = NONE;
        edited.statType = Attribute.VITALITY;
        RequestService.startSaveTask(app, edited, original);
        AppHost.runServices();
        assertEquals(0, character().total);
        assertEquals(Attribute.VITALITY, AppUtils.queryTask(app.getContentResolver(), id).statType);
    }

    @Test
    public void postponeKeepsTheTimeOfDay() {
        long id = save(task(Priority.LOW, Attribute.STRENGTH, RepetitionType.NONE, at(2027, Calendar.JANUARY, 30, 18, 45)));
        long undated = save(task(Priority.LOW, Attribute.STRENGTH, RepetitionType.NONE, NONE));
        // Both postpones apply in turn: January 30 + 1 + 7 days is February 7, still at 18:45.
        RequestService.startPostponeTask(app, id, 1);
        RequestService.startPostponeTask(app, id, 7);
        RequestService.startPostponeTask(app, undated, 7);
        AppHost.runServices();
        Task task = AppUtils.queryTask(app.getContentResolver(), id);
        assertEquals(at(2027, Calendar.FEBRUARY, 7, 18, 45), task.reminderDateTime);
        assertEquals(at(2027, Calendar.FEBRUARY, 7, 0, 0), task.reminderDay);
        // Postponing a task without a reminder leaves it without one.
        assertEquals(NONE, AppUtils.queryTask(app.getContentResolver(), undated).reminderDateTime);
    }

    @Test
    public void januaryOfThisYearIsShownWithoutItsYear() {
        Calendar date = Calendar.getInstance();
        int year = date.get(Calendar.YEAR);
        // a January day that is neither yesterday, today nor tomorrow
        int day = date.get(Calendar.DAY_OF_YEAR) <= 2 ? 31 : 1;
        // January 1, or January 31 in the first two days of the year, is never yesterday, today or
        // tomorrow, so the long format applies without the year.
        assertFalse(AppUtils.formatLongDate(app, at(year, Calendar.JANUARY, day, 12, 0)).contains("" + year));
        assertTrue(AppUtils.formatLongDate(app, at(year + 1, Calendar.JANUARY, 15, 12, 0)).contains("" + (year + 1)));
        // addYear(2) moves the date two calendar years ahead.
        assertEquals(year + 2, DateTime.startOfToday().addYear(2).calendar.get(Calendar.YEAR));
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds so values match stored reminders exactly; month
        // is the zero-based Calendar constant.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private Task task(Priority priority, Attribute attribute, RepetitionType repetition, long due) {
        Task task = new Task();
        task.title = "Task";
        task.notes = "Notes";
        task.difficulty = priority;
        task.statType = attribute;
        task.repetition = repetition;
        task.reminderDateTime = due;
        task.characterId = charId;
        task.refreshDisplayFields();
        return task;
    }

    private long save(Task task) {
        // An empty Task is passed as the original, the same way the widget tests save a new task.
        RequestService.startSaveTask(app, task, new Task());
        AppHost.runServices();
        // Takes the highest id as the saved task's id, which holds only if the save added the
        // newest row.
        return lastId();
    }

    private int complete(Task task) {
        long id = save(task);
        RequestService.startCompleteTask(app, id, System.currentTimeMillis());
        AppHost.runServices();
        AppHost.idle();
        // Returns the experience stored on the task after completion, not the character's total.
        return AppUtils.queryTask(app.getContentResolver(), id).xp;
    }

    /**
     * Writes a completed HIGH row directly, bypassing the service, so it counts as done for
     * charId's load without adding to any character's stats.
     */
    private void insertDone(long characterId, long completed) {
        Task task = task(Priority.HIGH, Attribute.STRENGTH, RepetitionType.NONE, NONE);
        task.characterId = characterId;
        task.completedDateTime = completed;
        task.xp = 100;
        // Called again after the completion date is set so the display fields match it.
        task.refreshDisplayFields();
        AppUtils.insertTask(app.getContentResolver(), task);
    }

    private Character character() {
        return AppUtils.queryCharacter(app.getContentResolver(), charId);
    }

    private long lastId() {
        // Sorting by _id descending puts the newest row first; with no rows, getLong fails after
        // moveToFirst returns false.
        try (Cursor c = app.getContentResolver().query(TasksContract.CONTENT_URI, null, null, null, "_id DESC")) {
            c.moveToFirst();
            return c.getLong(c.getColumnIndexOrThrow("_id"));
        }
    }

    private int count() {
        try (Cursor c = app.getContentResolver().query(TasksContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
