/*
 * Builds the details fragment only on a fresh creation, with -1 standing for a new task, and
 * listens on the local broadcast bus for the completed and saved actions for the activity's whole
 * lifetime. Static accessors let other classes set and read a pending close on a given instance.
 * Deletion closes the screen at once.
 */
package com.gardato.rpgtodo;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.gardato.rpgtodo.base.BaseActivity;

import unnamed.BackHandler;
import unnamed.FinishRunnable;
import unnamed.IntentLauncher;
import unnamed.RefreshRunnable;
import unnamed.SoundPlayer;
import unnamed.TaskDetailsFragment;
import unnamed.TaskDetailsListener;
import unnamed.UiUtils;
import unnamed.XpNotificationReceiver;

/**
 * Hosts TaskDetailsFragment for the task id in the intent, or for a new task with the action
 * "AddTask" or without an id. The screen closes when RequestService confirms the save, or, after a
 * completion, when the XP dialog is closed.
 */
public class TaskDetailsActivity extends BaseActivity implements TaskDetailsListener {

    /**
     * Set and read only through the static accessors; nothing in this class reads it directly.
     */
    private boolean finishPending;
    private XpNotificationReceiver receiver;

    public static void setFinishPending(TaskDetailsActivity activity, boolean finishPending) {
        activity.finishPending = finishPending;
    }

    public static boolean isFinishPending(TaskDetailsActivity activity) {
        return activity.finishPending;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundPlayer.initVolumeControl(this);
        // Skipped on recreation because the fragment manager restores the existing fragment;
        // adding it again would stack two.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            TaskDetailsFragment fragment = new TaskDetailsFragment();
            // "AddTask" forces -1 even if an id extra is present; a missing extra also yields -1.
            fragment.setTaskId("AddTask".equals(intent.getAction()) ? -1 : intent.getLongExtra(RequestService.extraTaskId, -1));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
        // Created on every creation, recreation included, so each instance owns the registration
        // it removes in onDestroy.
        receiver = new XpNotificationReceiver(this);
        IntentFilter filter = new IntentFilter(IntentLauncher.taskCompletedAction);
        filter.addAction(IntentLauncher.taskSavedAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so a destroyed activity receives no further
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Back with unsaved changes asks whether to save them or to close without saving.
     */
    @Override
    public void onBackPressed() {
        BackHandler fragment = (BackHandler) getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A true result from the fragment lets the dialog decide: Save runs RefreshRunnable with
        // the fragment and Discard runs FinishRunnable; otherwise back closes normally.
        if (fragment != null && fragment.onBackPressed()) {
            UiUtils.showTwoButtonDialog(this, R.string.dialog_saveChangesTitle, R.string.dialog_saveChangesMessage,
                    R.string.dialog_buttonSave, new RefreshRunnable(this, fragment),
                    R.string.dialog_buttonDiscard, new FinishRunnable(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Nothing to do yet: the receiver closes the screen once RequestService confirms the save.
     */
    @Override
    public void onTaskSaved() {
    }

    @Override
    public void onTaskDeleted() {
        finish();
    }
}
