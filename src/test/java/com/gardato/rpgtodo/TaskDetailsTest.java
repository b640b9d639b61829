/*
 * Robolectric tests for the task details screen, run the way a user would use it: adding and
 * editing a task, the marks on missing fields, the reminder picker with its wheels and repetition
 * choice, drags, flings and taps on a wheel, the XP dialog shown on completion, the save and
 * delete confirmations, and recreation. Before each test a character is ensured through
 * RequestService. The tests rely on it and on the first saved task both getting row id 1, which is
 * why saveTask sets characterId 1 and storedTask and openTask use id 1. Pickers are
 * DialogFragments found by tag after the main looper has idled, and any save only counts after
 * AppHost.runServices.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.gardato.rpgtodo.view.wheel.WheelView;

import unnamed.AppUtils;
import unnamed.Attribute;
import unnamed.CharactersContract;
import unnamed.DateTime;
import unnamed.Priority;
import unnamed.RepetitionType;
import unnamed.Task;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsTest {

    /**
     * Runs before each test so a character exists; the new-task test expects that character's id
     * to be 1.
     */
    @Before
    public void createCharacter() {
        RequestService.startEnsureCharacter(AppHost.app());
        AppHost.runServices();
    }

    @Test
    public void addsATaskThroughTheScreenAndLoadsItBack() {
        TaskDetailsActivity activity = open(new Intent("AddTask"));
        // A new task shows no title text (the field is empty) and no Delete button.
        assertEquals(Arrays.asList("New task", "Done", "Priority", "Attribute", "Reminder"), texts(activity));
        field(activity, R.id.taskDetails_title).setText("Buy milk");
        pick(activity, R.id.taskDetails_priorityContainer, "PriorityPicker", R.id.highText);
        pick(activity, R.id.taskDetails_attributeContainer, "AttributePicker", R.id.charismaText);
        activity.findViewById(R.id.doneButton).performClick();
        AppHost.runServices();
        // The screen only closes after a valid save.
        assertTrue(activity.isFinishing());

        Task task = storedTask();
        // 1L is boxed as a Long so the list comparison matches the long characterId.
        assertEquals(Arrays.asList("Buy milk", Priority.HIGH, Attribute.CHARISMA, 1L),
                Arrays.asList(task.title, task.difficulty, task.statType, task.characterId));
        // The edit screen shows the stored values and adds Delete.
        assertEquals(Arrays.asList("Edit task", "Done", "Buy milk", "Priority", "High", "Attribute", "Charisma",
                "Reminder", "Delete"), texts(openTask()));
    }

    @Test
    public void doneMarksMissingFieldsUntilTheyAreFilledAndSavesNothing() {
        TaskDetailsActivity activity = open(new Intent("AddTask"));
        activity.findViewById(R.id.doneButton).performClick();
        // The three arguments are the backgrounds of the title, priority and attribute fields, in
        // the order assertBackgrounds checks them.
        assertBackgrounds(activity, R.drawable.field_error, R.drawable.field_error, R.drawable.field_error);
        field(activity, R.id.taskDetails_title).setText("Read");
        // Typing a title clears only the title's mark; the other marks stay until those fields are
        // filled.
        assertBackgrounds(activity, R.drawable.field, R.drawable.field_error, R.drawable.field_error);
        pick(activity, R.id.taskDetails_priorityContainer, "PriorityPicker", R.id.lowText);
        assertBackgrounds(activity, R.drawable.field, R.drawable.field, R.drawable.field_error);
        activity.findViewById(R.id.doneButton).performClick();
        // The Done click with the attribute still missing must not start any service.
        assertNull(shadowOf(AppHost.app()).getNextStartedService());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reminderPickerReturnsDateOnlyAndTimedReminders() {
        saveTask(Priority.LOW);
        // Start of today plus 3 days, minus 1 ms, is the last millisecond of the day after
        // tomorrow: the date two wheel steps ahead, stored date-only.
        long dayEnd = DateTime.startOfToday().addDays(3).toMillis() - 1;

        // In 12-hour mode the am/pm wheel is shown, and it is used below.
        Settings.System.putString(AppHost.app().getContentResolver(), Settings.System.TIME_12_24, "12");
        Task task = pickReminder(dialog -> {
            // The unchecked switch means the picker opens in date-only mode for a task with no
            // reminder.
            assertFalse(((Checkable) dialog.findViewById(R.id.dateAndTimeText)).isChecked());
            WheelView date = dialog.findViewById(R.id.date);
            date.setCurrentItem(date.getCurrentItem() + 2);
            dialog.findViewById(R.id.dateTimeSelector_repetitionContainer).performClick();
            // Idling lets the repetition DialogFragment be added before it is looked up.
            AppHost.idle();
            fragmentDialog(dialog.getOwnerActivity(), "RepetitionPicker").findViewById(R.id.everyDayText).performClick();
            dialog.findViewById(R.id.buttonOk).performClick();
        });
        assertEquals(Arrays.asList(dayEnd, RepetitionType.EVERY_DAY), Arrays.asList(task.reminderDateTime, task.repetition));

        // The day chosen before is kept, so only the time is set.
        task = pickReminder(dialog -> {
            dialog.findViewById(R.id.dateAndTimeText).performClick();
            ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(2);
            ((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(6);
            ((WheelView) dialog.findViewById(R.id.ampm)).setCurrentItem(1);
            dialog.findViewById(R.id.buttonOk).performClick();
        });
        // The assertion expects hour item 2, minute item 6 and am/pm item 1 to read as 15:30 on
        // the same day.
        assertTime(dayEnd, task.reminderDateTime, 15, 30);

        Settings.System.putString(AppHost.app().getContentResolver(), Settings.System.TIME_12_24, "24");
        task = pickReminder(dialog -> {
            // With 24-hour time the am/pm wheel is hidden.
            assertEquals(View.GONE, dialog.findViewById(R.id.ampm).getVisibility());
            WheelView hour = dialog.findViewById(R.id.hour);
            // Item 15 shows that the 24-hour wheel opens on the stored hour 15.
            assertEquals(15, hour.getCurrentItem());
            hour.setCurrentItem(7);
            dialog.findViewById(R.id.buttonOk).performClick();
        });
        // Changing only the hour keeps minute 30, which gives 07:30.
        assertTime(dayEnd, task.reminderDateTime, 7, 30);

        task = pickReminder(dialog -> dialog.findViewById(R.id.buttonNoReminder).performClick());
        // "No reminder" stores the fixed value listed here and resets repetition to NONE.
        assertEquals(Arrays.asList(922337203685477L, RepetitionType.NONE), Arrays.asList(task.reminderDateTime, task.repetition));
    }

    @Test
    public void reminderPickerKeepsItsDateWhenTheScreenIsLeftAndResumed() {
        saveTask(Priority.LOW);
        ActivityController<TaskDetailsActivity> controller = Robolectric.buildActivity(TaskDetailsActivity.class,
                new Intent().putExtra(RequestService.extraTaskId, 1L)).setup();
        AppHost.waitUntil(() -> field(controller.get(), R.id.taskDetails_title).length() > 0);
        controller.get().findViewById(R.id.taskDetails_reminderContainer).performClick();
        AppHost.idle();
        // The reminder picker is found under the tag AttributePicker.
        Dialog dialog = fragmentDialog(controller.get(), "AttributePicker");
        WheelView date = dialog.findViewById(R.id.date);
        date.setCurrentItem(date.getCurrentItem() + 2);
        // The activity is paused, its state is saved and it is brought back in the same instance,
        // so the open dialog must keep the date moved two days ahead.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        dialog.findViewById(R.id.buttonOk).performClick();
        AppHost.idle();
        controller.get().findViewById(R.id.doneButton).performClick();
        AppHost.runServices();
        // Only reminderDay is checked: the start of the day two days ahead.
        assertEquals(DateTime.startOfToday().addDays(2).toMillis(), storedTask().reminderDay);
        controller.pause().stop().destroy();
    }

    @Test
    public void wheelSettlesOnAnItemAfterADragAFlingAndATap() {
        TaskDetailsActivity activity = open(new Intent("AddTask"));
        activity.findViewById(R.id.taskDetails_reminderContainer).performClick();
        AppHost.idle();
        Dialog dialog = fragmentDialog(activity, "AttributePicker");
        // The dialog's views need a layout pass to get a height, which the touch coordinates are
        // based on.
        AppHost.layout(dialog.getWindow().getDecorView());
        WheelView date = dialog.findViewById(R.id.date);
        int start = date.getCurrentItem();
        float centre = date.getHeight() / 2f;
        // One fifth of the height is taken as the height of one item.
        float item = date.getHeight() / 5f;

        long down = touch(date, MotionEvent.ACTION_DOWN, centre, 0);
        for (int i = 1; i <= 4; i++) {
            // Four moves of half an item each drag the wheel two items up.
            touch(date, MotionEvent.ACTION_MOVE, centre - i * item / 2, down);
        }
        // Waiting 300 ms before release leaves no fling speed, so the wheel stops where the finger
        // left it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(date, MotionEvent.ACTION_UP, centre - 2 * item, down);
        settle();
        // A drag of two items moves the selection by exactly 2, and the zero offset shows it
        // snapped to the item.
        assertEquals(start + 2, date.getCurrentItem());
        assertEquals(0, WheelView.getScrollingOffset(date));

        down = touch(date, MotionEvent.ACTION_DOWN, centre, 0);
        for (int i = 1; i <= 3; i++) {
            // Events 10 ms apart, moving two thirds of an item each, give a fast fling; the third
            // event is the release.
            MotionEvent move = MotionEvent.obtain(down, down + 10 * i, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    10, centre - i * item * 2 / 3, 0);
            date.dispatchTouchEvent(move);
        }
        settle();
        // The fling carries the wheel beyond the 2 items the finger moved, to more than 4 items
        // past the start.
        assertTrue(date.getCurrentItem() > start + 4);
        assertEquals(0, WheelView.getScrollingOffset(date));

        // A tap one item above the centre selects the item just before the current one.
        int tapped = date.getCurrentItem() - 1;
        down = touch(date, MotionEvent.ACTION_DOWN, centre - item, 0);
        touch(date, MotionEvent.ACTION_UP, centre - item, down);
        settle();
        assertEquals(tapped, date.getCurrentItem());
    }

    @Test
    public void completingShowsTheXpDialogForALevelUpAndOkClosesTheScreen() {
        ContentValues values = new ContentValues();
        // With no selection every character row is updated, so the test character starts at 800
        // vitality XP.
        values.put("VitXp", 800);
        AppHost.app().getContentResolver().update(CharactersContract.CONTENT_URI, values, null, null);
        saveTask(Priority.HIGH);
        TaskDetailsActivity activity = openTask();
        activity.findViewById(R.id.taskDetails_checkbox).performClick();
        AppHost.runServices();
        Task task = storedTask();
        assertTrue(task.isCompleted());

        Dialog dialog = fragmentDialog(activity, "XpDialog");
        // Before the animation the XP counter (index 5) still shows the old 800.
        assertEquals(Arrays.asList("Level up!", "Your Adventurer is now level 2", "Vitality up!", "Vitality is now 2",
                "+" + task.xp + " XP", "800", "1000", "3000", "Awesome!"), AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        settle();
        // After two seconds the counter has reached 800 plus the task's XP.
        assertEquals(Integer.toString(800 + task.xp),
                AppHost.visibleTexts(dialog.getWindow().getDecorView()).get(5));
        assertTrue(((CheckBox) activity.findViewById(R.id.taskDetails_checkbox)).isChecked());
        // The screen stays open until the dialog is confirmed.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksWhetherToSaveOrDiscardChanges() {
        saveTask(Priority.NONE);
        TaskDetailsActivity activity = openTask();
        activity.onBackPressed();
        // With nothing changed, back closes at once and shows no dialog.
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // button2 discards and button1 saves; both close the screen, and only button1 keeps
        // "Changed" instead of the stored "Notes".
        for (int button : new int[] {R.id.button2, R.id.button1}) {
            activity = openTask();
            field(activity, R.id.taskDetails_notes).setText("Changed");
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(Arrays.asList("Unsaved changes", "Do you want to save your changes?", "Save", "Discard"),
                    AppHost.visibleTexts(dialog.getWindow().getDecorView()));
            dialog.findViewById(button).performClick();
            AppHost.runServices();
            assertTrue(activity.isFinishing());
            assertEquals(button == R.id.button1 ? "Changed" : "Notes",
                    storedTask().notes);
        }
    }

    @Test
    public void deleteAsksFirstThenDeletesAndCloses() {
        saveTask(Priority.MEDIUM);
        TaskDetailsActivity activity = openTask();
        activity.findViewById(R.id.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        AppHost.runServices();
        // button2 cancels the delete, so the screen stays open.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.deleteButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        AppHost.runServices();
        int[] rounds = {0};
        // The counter is an array so the lambda can change it; the condition waits a fixed 50
        // rounds for the delete and the close to finish.
        AppHost.waitUntil(() -> ++rounds[0] > 50);
        assertTrue(activity.isFinishing());
        // queryTask returns null once the row is gone.
        assertNull(storedTask());
    }

    @Test
    public void turningTheScreenKeepsTheEditsAlsoWithAPickerOpen() {
        ActivityController<TaskDetailsActivity> controller =
                Robolectric.buildActivity(TaskDetailsActivity.class, new Intent("AddTask")).setup();
        field(controller.get(), R.id.taskDetails_title).setText("Call home");
        pick(controller.get(), R.id.taskDetails_priorityContainer, "PriorityPicker", R.id.mediumText);
        // The priority picker is left open across the first recreation.
        controller.get().findViewById(R.id.taskDetails_priorityContainer).performClick();
        AppHost.idle();
        controller.recreate();
        controller.get().findViewById(R.id.taskDetails_reminderContainer).performClick();
        AppHost.idle();
        // The repetition picker is opened on top of the reminder picker before the second
        // recreation.
        fragmentDialog(controller.get(), "AttributePicker").findViewById(R.id.dateTimeSelector_repetitionContainer).performClick();
        AppHost.idle();
        controller.recreate();
        AppHost.idle();
        // After both recreations the title and the Medium priority remain, and the attribute is
        // still empty.
        assertEquals(Arrays.asList("New task", "Done", "Call home", "Priority", "Medium", "Attribute", "Reminder"),
                texts(controller.get()));
    }

    private static TaskDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    }

    /**
     * Opens the stored task with id 1 and waits for the title, which is loaded after setup.
     */
    private static TaskDetailsActivity openTask() {
        TaskDetailsActivity activity = open(new Intent().putExtra(RequestService.extraTaskId, 1L));
        AppHost.waitUntil(() -> field(activity, R.id.taskDetails_title).length() > 0);
        return activity;
    }

    /**
     * Saves a task with notes "Notes" for character 1; being the first task, it gets id 1.
     */
    private static void saveTask(Priority priority) {
        Task task = new Task();
        task.title = "Run";
        task.notes = "Notes";
        task.difficulty = priority;
        task.statType = Attribute.VITALITY;
        task.characterId = 1;
        RequestService.startSaveTask(AppHost.app(), task, new Task());
        AppHost.runServices();
    }

    /**
     * Opens the stored task, lets `choice` work on the reminder picker, and returns the task as
     * saved by Done.
     */
    private static Task pickReminder(Consumer<Dialog> choice) {
        TaskDetailsActivity activity = openTask();
        activity.findViewById(R.id.taskDetails_reminderContainer).performClick();
        AppHost.idle();
        choice.accept(fragmentDialog(activity, "AttributePicker"));
        AppHost.idle();
        activity.findViewById(R.id.doneButton).performClick();
        AppHost.runServices();
        return storedTask();
    }

    private static Task storedTask() {
        // Row id 1 is the task that saveTask or the first add created.
        return AppUtils.queryTask(AppHost.app().getContentResolver(), 1);
    }

    /**
     * Compares the day through AppUtils.startOfDay and the hour and minute in local time, so the
     * seconds and milliseconds of a timed reminder are ignored.
     */
    private static void assertTime(long day, long millis, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        assertEquals(Arrays.asList(AppUtils.startOfDay(day), hour, minute), Arrays.asList(AppUtils.startOfDay(millis),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    private static void assertBackgrounds(TaskDetailsActivity activity, int... drawables) {
        int[] ids = {R.id.taskDetails_title, R.id.taskDetails_priorityContainer, R.id.taskDetails_attributeContainer};
        for (int i = 0; i < ids.length; i++) {
            // getCreatedFromResId gives the drawable resource id that each background was inflated
            // from.
            assertEquals(drawables[i], shadowOf(activity.findViewById(ids[i]).getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Each click is followed by idle: the first so the picker fragment is added before the lookup,
     * the second so the choice is applied.
     */
    private static void pick(TaskDetailsActivity activity, int container, String tag, int choice) {
        activity.findViewById(container).performClick();
        AppHost.idle();
        fragmentDialog(activity, tag).findViewById(choice).performClick();
        AppHost.idle();
    }

    private static Dialog fragmentDialog(Activity activity, String tag) {
        // A missing tag makes findFragmentByTag return null, and this line then throws.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static EditText field(TaskDetailsActivity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private static List<String> texts(TaskDetailsActivity activity) {
        return AppHost.visibleTexts(activity.findViewById(android.R.id.content));
    }

    /**
     * A down of 0 starts a new gesture with the current time as its down time; the down time is
     * returned so later events of the same gesture share it.
     */
    private static long touch(View view, int action, float y, long down) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down == 0 ? now : down, now, action, 10, y, 0));
        return down == 0 ? now : down;
    }

    private static void settle() {
        // Two seconds of main-looper time let the wheel's scrolling and the XP animation run to
        // the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
