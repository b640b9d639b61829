/*
 * Menu buttons and incoming intents open screens as back-stack fragments in one container, and
 * onBackStackChanged keeps the menu's visibility in step with the stack depth. The activity is
 * also the listener for the task list, the character screen and the character editor: a selected
 * task starts TaskDetailsActivity and an edit request pushes a CharacterEditFragment. The
 * character id is fetched from CharacterIdProvider each time a screen is built, not kept in a
 * field. On a fresh creation it asks RequestService to initialise, schedule alarms and fix data,
 * counts the start for the rating prompt, and acts on the launching action.
 */
package com.gardato.rpgtodo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.gardato.rpgtodo.base.BaseActivity;

import unnamed.ActivityCallbackRunnable;
import unnamed.ActivityDisplayRunnable;
import unnamed.ActivityUpdateRunnable;
import unnamed.BackHandler;
import unnamed.CharacterEditFragment;
import unnamed.CharacterEditListener;
import unnamed.CharacterFragment;
import unnamed.CharacterFragmentListener;
import unnamed.CharacterIdProvider;
import unnamed.DoNotShowRatingAction;
import unnamed.IntentLauncher;
import unnamed.SoundPlayer;
import unnamed.TaskCheckListener;
import unnamed.TasksFragment;
import unnamed.UiUtils;

/**
 * The menu screen (Tasks, Character, Settings, Help). The task list, the character and its editor
 * are shown over the menu in a fragment container, each on the back stack, so back returns to the
 * menu. The action "ShowTasks" opens the task list and "ShowMenu" returns to the menu.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        FragmentManager.OnBackStackChangedListener, TaskCheckListener, CharacterFragmentListener,
        CharacterEditListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        UiUtils.applyHeaderFont(this, R.id.topBar_title);
        SoundPlayer.initVolumeControl(this);

        findViewById(R.id.menuTasksButton).setOnClickListener(this);
        findViewById(R.id.menuCharacterButton).setOnClickListener(this);
        findViewById(R.id.menuSettingsButton).setOnClickListener(this);
        findViewById(R.id.menuHelpButton).setOnClickListener(this);
        // The listener is registered before the direct call, so every later push and pop updates
        // the menu; the direct call sets the visibility for a back stack that a recreated activity
        // may already hold.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        onBackStackChanged();

        // Runs only on a fresh start: after recreation the fragments come back from saved state,
        // and repeating this would count an extra start and open the list a second time.
        if (savedInstanceState == null) {
            RequestService.startBackgroundInitialize(this);
            RequestService.startSetupAlarms(this);
            RequestService.startFixDatabaseData(this);
            showRatingQuestion();
            showScreen(getIntent().getAction());
        }
    }

    /**
     * The character may have been created or changed while away (on the first start it is created
     * after the list was opened), so the shown task list gets the current id before it reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the task list is updated; other screens keep the id they were built with.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof TasksFragment) {
            ((TasksFragment) fragment).setCharacterId(currentCharacterId());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showScreen(intent.getAction());
    }

    /**
     * Back on a screen with unsaved changes asks whether to save them first.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A true result from the fragment replaces the normal back step with the dialog, and the
        // fragment itself is handed to the Save action; otherwise back pops the top screen, or
        // leaves when the menu is showing.
        if (fragment instanceof BackHandler && ((BackHandler) fragment).onBackPressed()) {
            UiUtils.showTwoButtonDialog(this, R.string.dialog_saveChangesTitle, R.string.dialog_saveChangesMessage,
                    R.string.dialog_buttonSave, new ActivityCallbackRunnable(this, (BackHandler) fragment),
                    R.string.dialog_buttonDiscard, new ActivityDisplayRunnable(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The menu shows only while no screen is open over it.
     */
    @Override
    public void onBackStackChanged() {
        boolean atMenu = getSupportFragmentManager().getBackStackEntryCount() == 0;
        findViewById(R.id.mainMenu).setVisibility(atMenu ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Task and character screens each get a fresh fragment carrying the current character id;
        // settings and help are handed to IntentLauncher.
        switch (view.getId()) {
            case R.id.menuTasksButton:
                showTasks();
                break;
            case R.id.menuCharacterButton:
                CharacterFragment character = new CharacterFragment();
                character.setCharacterId(currentCharacterId());
                showFragment(character);
                break;
            case R.id.menuSettingsButton:
                IntentLauncher.openSettings(this);
                break;
            case R.id.menuHelpButton:
                IntentLauncher.openHelp(this);
                break;
        }
    }

    /**
     * Opens the task details screen for the task, or for a new task when the id is -1.
     */
    @Override
    public void onTaskSelected(long taskId) {
        Intent intent = new Intent(this, TaskDetailsActivity.class);
        if (taskId == -1) {
            // A new task is marked by the action rather than an extra, which is what
            // TaskDetailsActivity checks for "AddTask".
            intent.setAction("AddTask");
        } else {
            intent.putExtra(RequestService.extraTaskId, taskId);
        }
        startActivity(intent);
    }

    @Override
    public void onEditCharacter(long characterId) {
        CharacterEditFragment edit = new CharacterEditFragment();
        edit.setCharacterId(characterId);
        showFragment(edit);
    }

    /**
     * The edited character is saved, so the character screen below it is shown again.
     */
    @Override
    public void onDone() {
        new ActivityUpdateRunnable(this).run();
    }

    private void showScreen(String action) {
        // Both actions first clear every screen back to the menu, so a repeated ShowTasks never
        // stacks a second list; a null or other action changes nothing. Example: with Tasks then
        // Character open, ShowTasks pops both and opens one new task list.
        if ("ShowTasks".equals(action) || "ShowMenu".equals(action)) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if ("ShowTasks".equals(action)) {
            showTasks();
        }
    }

    private void showTasks() {
        TasksFragment tasks = new TasksFragment();
        tasks.setCharacterId(currentCharacterId());
        showFragment(tasks);
    }

    private void showFragment(Fragment fragment) {
        // replace plus addToBackStack makes each screen exactly one back-stack entry, so one back
        // press returns to the screen before and popping everything shows the menu.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null).commit();
    }

    private long currentCharacterId() {
        // Read fresh on every call, so a character created meanwhile is used by the next screen
        // built.
        return CharacterIdProvider.obtain(this).getCurrentCharacterId();
    }

    /**
     * Every fifth start asks for a rating, until the user has chosen to rate.
     */
    private void showRatingQuestion() {
        SharedPreferences preferences = getSharedPreferences("taskhammer.pref", MODE_PRIVATE);
        // The count is saved before the check, so every start counts even while the question is
        // suppressed. Example: a stored 4 becomes 5 and 5 % 5 == 0, so the dialog shows; a stored
        // 5 becomes 6 and it does not.
        int starts = preferences.getInt("Rating_Starts", 0) + 1;
        preferences.edit().putInt("Rating_Starts", starts).commit();
        if (!preferences.getBoolean("Rating_DoNotShow", false) && starts % 5 == 0) {
            // Rate runs DoNotShowRatingAction with an editor of the same preferences; Later passes
            // no action and leaves the flag unset, so the count alone decides the next showing.
            UiUtils.showTwoButtonDialog(this, R.string.rating_title, R.string.rating_message,
                    R.string.rating_buttonRate, new DoNotShowRatingAction(this, preferences.edit()),
                    R.string.rating_buttonLater, null);
        }
    }
}
