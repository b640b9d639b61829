/*
 * Runs the to-do game's task and character changes on the IntentService worker thread. Static
 * start helpers pack an action name and extras into an Intent, and onHandleIntent dispatches on
 * that action to private handlers that read and write task and character rows through the content
 * resolver. Completing and uncompleting a task move XP between the task row and the current
 * character, whose id comes from CharacterIdProvider, and report level and attribute changes in a
 * local broadcast. Handlers re-arm or cancel the task's AlarmManager alarm, keyed by the task id
 * as PendingIntent request code and notification id, and refresh the home-screen widgets.
 * IntentService handles one intent at a time, so requests run in the order they were started.
 */
package com.gardato.rpgtodo;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RemoteViews;

import com.gardato.rpgtodo.appwidget.TasksAppWidgetProviderLarge;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetProviderMedium;
import com.gardato.rpgtodo.appwidget.TasksAppWidgetProviderSmall;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.Attribute;
import unnamed.CharacterIdProvider;
import unnamed.CharacterTemplate;
import unnamed.Character;
import unnamed.CharactersContract;
import unnamed.DateTime;
import unnamed.DayOfWeek;
import unnamed.IntentLauncher;
import unnamed.Priority;
import unnamed.RepetitionType;
import unnamed.SoundPlayer;
import unnamed.Task;
import unnamed.TaskListType;
import unnamed.TasksContract;
import unnamed.XpCalculator;

/**
 * This service handles all the requests to the content provider. An <code>Intent</code> specifies
 * the parameters and sometimes a return value is broadcasted (instead of returning to the calling
 * thread as in classic Android fashion).
 */
public class RequestService extends IntentService
{

  /**
   * Action names. Each start helper sets one of these, and onHandleIntent compares the received
   * action with equals against each in turn, so every value must differ from the others or a later
   * branch can never be reached.
   */
  private static String actionCompleteTask    = "ComplateTask";
  private static String actionUncompleteTask  = "UncomplateTask";
  private static String actionSaveTask        = "SaveTask";
  private static String actionDeleteTask      = "DeleteTask";
  private static String actionPostponeTask    = "PostponeTask";

  private static String actionBackgroundInitialize  = "BackgroundInitialize";
  private static String actionRecalculateCharacter  = "RecalculateCharacter";
  private static String actionSetupAlarms           = "SetupAlarms";
  private static String actionSetupAlarm            = "SetupAlarm";
  /**
   * actionRaiseAlarm is also set as the action of the TaskDetailsActivity intent built in
   * raiseAlarm, so that activity sees the same string when opened from a notification.
   */
  private static String actionRaiseAlarm            = "RaiseAlarm";
  private static String actionFixDatabaseData       = "FixDatabaseData";
  private static String actionRefreshAppWidgets     = "RefreshAppWidgets";
  private static String actionEnsureCharacter       = "EnsureCharacter";

  /**
   * Public because the same key carries the task id in the AlarmManager intents sent to
   * AlarmReceiver and in the notification intent that opens TaskDetailsActivity.
   */
  public static String extraTaskId      = "TaskId";
  /**
   * The completion time is read back with the not-completed value as default. The two task extras
   * hold bundles made by AppUtils.taskToBundle and are turned back into tasks with
   * AppUtils.taskFromBundle.
   */
  private static String extraCompletedDate= "CompletedDate";
  private static String extraTask         = "Task";
  private static String extraOriginalTask = "OriginalTask";

  // extras of the broadcasted intent describing character changes after an action
  public static String extraXpValue  = "XpValue";
  /**
   * Positive when a task is completed (task.xp) and negative when it is uncompleted (-task.xp).
   */
  public static String extraXpChange = "XpChange";
  /**
   * Level values are AppUtils.countBlocks of the character total. The change is the new count
   * minus the old one, so it is negative when uncompleting drops a level.
   */
  public static String extraLevelValue  = "LevelValue";
  public static String extraLevelChange = "LevelChange";
  
  /**
   * The attribute travels as its Attribute.value field, not as the enum. Its value and change are
   * block counts from AppUtils.countBlocksFor.
   */
  public static String extraAttribute       = "Attribute";
  public static String extraAttributeValue  = "AttributeValue";
  public static String extraAttributeChange = "AttributeChange";
  
  /**
   * Sent as CharacterTemplate.id, not as the template object.
   */
  public static String extraTemplate = "Template";
  
  // specifies number of days the task will be postponed by
  private static String extraDays     = "Days"; 

  /**
   * Ensures existence of a default character in database.
   * @param context Podaje się przyjmujący kontekst
   */
  public static void startBackgroundInitialize(Context context)
  {
    // Besides the character check, this action also copies and registers the default notification
    // ringtone, in that order, on the worker thread.
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionBackgroundInitialize);
    context.startService(intent);
  }
  
  /**
   * Runs only the character check of background initialization, without the ringtone step.
   */
  public static void startEnsureCharacter(Context context)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionEnsureCharacter);
    context.startService(intent);
  }
  
  /**
   * Starts recalculation of character level and attributes based on current database records.
   * @param context
   */
  public static void startRecalculateCharacter(Context context)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionRecalculateCharacter);
    context.startService(intent);
  }

  /**
   * If the task is already completed when the request is handled, its XP and date stay as they
   * are. Only its alarm and notification are cancelled and the widgets refreshed.
   */
  public static void startCompleteTask(Context context, long taskId, long completedDate)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionCompleteTask);
    intent.putExtra(extraTaskId, taskId);
    intent.putExtra(extraCompletedDate, completedDate);
    context.startService(intent);
  }

  /**
   * Takes back the XP that completion stored on the task, then re-arms the task's alarm if its
   * reminder time is still ahead.
   */
  public static void startUncompleteTask(Context context, long taskId)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionUncompleteTask);
    intent.putExtra(extraTaskId, taskId);
    context.startService(intent);
  }

  /**
   * The handler inserts the task when its rowId is -1 and updates it otherwise. It then compares
   * completedDateTime and statType with originalTask to decide whether XP must be awarded, removed
   * or moved between attributes.
   */
  public static void startSaveTask(Context context, Task task, Task originalTask)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionSaveTask);
    intent.putExtra(extraTask, AppUtils.taskToBundle(task));
    intent.putExtra(extraOriginalTask, AppUtils.taskToBundle(originalTask));
    context.startService(intent);
  }

  /**
   * A completed task first has its XP taken back from the character, so deleting it lowers the
   * stats as an uncomplete would.
   */
  public static void startDeleteTask(Context context, long taskId)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionDeleteTask);
    intent.putExtra(extraTaskId, taskId);
    context.startService(intent);
  }
  
  /**
   * numOfDays is added to the reminder date in calendar days and may be negative. A task with no
   * reminder date is saved unchanged.
   */
  public static void startPostponeTask(Context context, long taskId, int numOfDays)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionPostponeTask);
    intent.putExtra(extraTaskId, taskId);
    intent.putExtra(extraDays, numOfDays);
    context.startService(intent);
  }

  /**
   * Arms alarms for every not-completed task of the current character that has a timed deadline,
   * and posts at once the reminders that were pending.
   */
  public static void startSetupAlarms(Context context)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionSetupAlarms);
    context.startService(intent);
  }

  /**
   * Rebuilds display fields for tasks whose Field1 column is null.
   */
  public static void startFixDatabaseData(Context context)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionFixDatabaseData);
    context.startService(intent);
  }

  /**
   * Posts the notification for one task and clears its pending flag.
   */
  public static void startRaiseAlarm(Context context, long taskId)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionRaiseAlarm);
    intent.putExtra(extraTaskId, taskId);
    context.startService(intent);
  }
  
  /**
   * Updates all three widget sizes, through list data refresh or through directly built
   * RemoteViews depending on the platform version.
   */
  public static void startRefreshAppWidgets(Context context)
  {
    Intent intent = new Intent(context, RequestService.class);
    intent.setAction(actionRefreshAppWidgets);
    context.startService(intent);
  }
  
  /**
   * Broadcasts a broadcast intent about a character change caused by a task. Such intent may contain updated user data
   * if the change resulted in character level up or attribute raise or something (then
   * <code>levelChange</code> is greater than zero or <code>attributeChange</code> is greater than zero).
   * @param totalLevel new total level of character
   * @param levelChange how many levels total level of character difered to previous state
   * @param attribute character attribute affected by current task
   * @param newAttrValue new value of affected character attribute
   * @param attrChange how many levels (blocks) attribute of character difered to previous state
   * @param newXpValue new amount of experience of character
   * @param xpChange how much experience the character gained or lost by this single task
   * @param template template of the character
   */
  private void broadcastCharacterUpdate(int totalLevel, int levelChange, Attribute attribute, int newAttrValue,
                                        int attrChange, int newXpValue, int xpChange, CharacterTemplate template)
  {
    // Sent with LocalBroadcastManager, so only receivers registered inside this app process get
    // it. The same taskCompletedAction is used for completions and uncompletions, and the sign of
    // the XP change tells them apart.
    final Intent intent = new Intent(IntentLauncher.taskCompletedAction);
    intent.putExtra(extraLevelValue, totalLevel);
    intent.putExtra(extraLevelChange, levelChange);
    intent.putExtra(extraAttribute, attribute.value);
    intent.putExtra(extraAttributeValue, newAttrValue);
    intent.putExtra(extraAttributeChange, attrChange);
    intent.putExtra(extraXpValue, newXpValue);
    intent.putExtra(extraXpChange, xpChange);
    intent.putExtra(RequestService.extraTemplate, template.id);
    
    // Called only after the character has been written, so a receiver that queries the provider
    // sees the new stats.
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  public RequestService()
  {
    // The string names the IntentService worker thread.
    super("Async Request Service");
  }

  /**
   * Obsługuje wychwycone zamiary przez usługę asynchronicznej bazy danych (<code>IntentService</code>).
   * @param intent Intencja do przechwycenia
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // The constants are on the left of each equals, so a null or unknown action matches no branch
    // and the intent is ignored.
    String action = intent.getAction();

    if (actionBackgroundInitialize.equals(action))
    {
      // The character is ensured before the ringtone is installed. The two steps share no state,
      // and a ringtone failure is swallowed inside installDefaultRingtone.
      ensureCharacterExists();
      installDefaultRingtone();
    }
    else
      if (actionEnsureCharacter.equals(action))
      {
        ensureCharacterExists();
      }
      else
        if (actionRecalculateCharacter.equals(action))
        {
          // Rebuilds the five attribute stats from scratch: each is zeroed and then the Xp column
          // of every completed task of this character is added to its attribute. Example:
          // completed strength tasks worth 20 and 15 plus one charisma task worth 10 give strength
          // 35 and charisma 10, whatever the stored values were.
          long charId = CharacterIdProvider.obtain(this).getCurrentCharacterId();
          Character character = AppUtils.queryCharacter(getContentResolver(), charId);
          
          String msg = "RequestService.recalculateCharacter OLD: strXp=" + character.strength + ", vitXp=" + character.vitality + ", intXp=" + character.intelligence +
              ", perXp=" + character.perseverance + ", chaXp=" + character.charisma + ", totalXp=" + character.totalStats();
          
          character.strength = 0;
          character.vitality = 0;
          character.intelligence = 0;
          character.perseverance = 0;
          character.charisma = 0;
          
          // Selects this character's completed tasks, those whose CompletedDate differs from the
          // not-completed value. Open tasks add nothing.
          String where = "CharacterID = " + charId + " AND CompletedDate <> 922337203685477";
          Cursor cursor = getContentResolver().query(TasksContract.CONTENT_URI, TasksContract.PROJECTION, where, null, null);
          
          while (cursor.moveToNext())
          {
            Attribute attribute = AppUtils.getAttributeColumn(cursor, "Attribute");
            int xpValue = AppUtils.getIntColumn(cursor, "Xp");
            character.addStat(attribute, xpValue);
          }
          
          cursor.close();
          
          // The total is refreshed once after all stats are summed, and only then is the character
          // written back.
          character.refreshTotal();
          AppUtils.updateCharacter(getContentResolver(), character);
          
          msg = "RequestService.recalculateCharacter NEW: strXp=" + character.strength + ", vitXp=" + character.vitality + ", intXp=" + character.intelligence +
              ", perXp=" + character.perseverance + ", chaXp=" + character.charisma + ", totalXp=" + character.totalStats();
        }
        else
          if (actionCompleteTask.equals(action))
          {
            // A missing id becomes -1 and a missing date the not-completed value. When queryTask
            // returns no task, nothing is changed and no broadcast is sent.
            long taskId = intent.getLongExtra(extraTaskId, -1);
            long completedDate = intent.getLongExtra(extraCompletedDate, 922337203685477L);
            
            Task task = AppUtils.queryTask(getContentResolver(), taskId);
            
            if (task != null)
              completeTask(task, completedDate);
            else
            {
              Object[] args = { "RequestService.completeTask taskId=" + taskId + ", completedDate" + completedDate + "; is NOT completed" };
            }
          }
          else
            if (actionUncompleteTask.equals(action))
            {
              // Same lookup as for completion. When no task is found, the character and alarms are
              // left alone.
              long taskId = intent.getLongExtra(extraTaskId, -1);
              Task task = AppUtils.queryTask(getContentResolver(), taskId);
              
              if (task != null)
                uncompleteTask(task);
              else
              {
                String msg = "RequestService.uncompleteTask taskId=" + taskId + "; task NOT uncompleted";
              }
            }
            else
              if (actionSaveTask.equals(action))
              {
                // Both tasks are rebuilt from the bundles written by startSaveTask.
                Task task = AppUtils.taskFromBundle(intent.getBundleExtra(extraTask));
                Task originalTask = AppUtils.taskFromBundle(intent.getBundleExtra(extraOriginalTask));
                
                String msg;
                // A rowId of -1 marks a task that has no row yet, so it is inserted. Only inserts
                // log the Task_Created event.
                if (task.rowId == -1)
                {
                  AppUtils.insertTask(getContentResolver(), task);
                  
                  msg = "RequestService.saveTask taskId=" + task.rowId + "; task is added";
                  
                  AppUtils.logTaskEvent("Task_Created", task);
                }
                else
                {
                  AppUtils.updateTask(getContentResolver(), task);
                  
                  msg = "RequestService.saveTask taskId=" + task.rowId + "; task is updated";
                }
                
                // completedDateTime holds the completion time, and 922337203685477 there means not
                // completed. Comparing the old and new values selects one of four cases:
                // newly completed, newly uncompleted, still completed with another attribute, or a
                // plain edit.
                boolean newCompleted = (task.completedDateTime != 922337203685477L);
                boolean originalCompleted = (originalTask.completedDateTime != 922337203685477L);
                // attributeChanged matters only when the task was completed both before and after
                // the edit. In every other case the attribute XP is handled by completeTask or
                // uncompleteTaskFor.
                boolean attributeChanged = task.statType != originalTask.statType;
                
                // The task was already written above with its new completedDateTime. Resetting it to
                // 922337203685477 makes completeTask treat it as not completed, so it computes and
                // awards XP and handles repetition as for any completion. Without the reset,
                // completeTask would take the "already completed" branch and award no XP.
                if (newCompleted && originalCompleted == false)
                {
                  long completedDate = task.completedDateTime;
                  task.completedDateTime = 922337203685477L; // revert back again and call complete
                  // Display fields are rebuilt after every date change in this class, before the
                  // task reaches a method that writes it.
                  task.refreshDisplayFields();
                  completeTask(task, completedDate);
                }
                else
                if (newCompleted == false && originalCompleted)
                {
                  // Restoring the original completedDateTime lets uncompleteTaskFor see the task as
                  // completed, so it takes the XP back. The XP is removed from
                  // originalTask.statType, the attribute that received it, not from an attribute
                  // that may have been edited.
                  task.completedDateTime = originalTask.completedDateTime; // revert back again and call uncomplete
                  task.refreshDisplayFields();
                  uncompleteTaskFor(task, originalTask.statType);
                }
                else
                if (newCompleted && originalCompleted && attributeChanged)
                {
                  // the task remains completed but with different attribute. We must manually move xp between attributes in Character record without creating new xp
                  
                  CharacterIdProvider idProvider = CharacterIdProvider.obtain(this);
                  // Example: xp 30 moved from strength to charisma gives strength -30 and
                  // charisma +30, with the total unchanged. Alarms are not touched because the
                  // task stays completed.
                  Character character = AppUtils.queryCharacter(getContentResolver(), idProvider.getCurrentCharacterId());
                  
                  character.addStat(originalTask.statType, -task.xp); // old and new xp on each of two attributes must add to zero total xp!
                  character.addStat(task.statType,  task.xp);
                  character.refreshTotal();
                  
                  AppUtils.updateCharacter(getContentResolver(), character);
                  
                  // The transfer sends no character broadcast. Only the taskSaved broadcast at the
                  // end of the branch is sent, and the alarm is left alone because the task stays
                  // completed.
                  refreshAppWidgets();
                  
                  msg = "RequestService.saveTask taskId=" + task.rowId + "; xp=" + task.xp + " is transferred from " + getString(originalTask.statType.labelRes) + " to " + getString(task.statType.labelRes);
                }
                else
                {
                  // Plain edits, including a completed task whose attribute is unchanged, only
                  // re-arm the alarm from the possibly edited reminder time. cancelAndSetupAlarm
                  // arms nothing for a completed task or a past time.
                  cancelAndSetupAlarm(task);
                  refreshAppWidgets();
                }
                
                // broadcast intent that task is saved in database
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(IntentLauncher.taskSavedAction));
              }
              else
                if (actionDeleteTask.equals(action))
                {
                  // Uncompleting comes before the delete so the XP is taken back while the row
                  // exists. That call re-arms the alarm through cancelAndSetupAlarm, and
                  // cancelAlarm after the delete removes it again, so the order matters.
                  long taskId = intent.getLongExtra(extraTaskId, -1);
                  Task task = AppUtils.queryTask(getContentResolver(), taskId);
                  
                  if (task == null)
                  {
                    String msg = "RequestService.deleteTask taskId=" + taskId + "; is NOT deleted";
                  }
                  else
                  {
                    if (task.isCompleted())
                      uncompleteTask(task);
                    
                    getContentResolver().delete( ContentUris.withAppendedId(TasksContract.CONTENT_URI, taskId), null, null );
                    
                    cancelAlarm(taskId);
                    
                    refreshAppWidgets();
                    
                    String msg = "RequestService.deleteTask taskId=" + taskId + "; is deleted";
                  }
                }
                else
                  if (actionPostponeTask.equals(action))
                  {
                    long taskId = intent.getLongExtra(extraTaskId, -1);
                    // A missing day count gives 0, which keeps the date but still saves the task,
                    // re-arms its alarm and refreshes widgets.
                    int numOfDays = intent.getIntExtra(extraDays, 0);
                    
                    Task task = AppUtils.queryTask(getContentResolver(), taskId);
                    
                    if (task == null)
                    {
                      String msg = "RequestService.postponeTask taskId=" + taskId + "; is NOT deleted";
                    }
                    else
                    {
                      // Tasks whose reminderDateTime is 922337203685477 have no date and keep none.
                      // Other tasks move by whole calendar days, keeping the local time of day
                      // across month ends. Example: 31 Jan 09:00 plus 1 day is 1 Feb 09:00. A
                      // value of 0, the default, leaves the date as it is, and negative values
                      // move it earlier.
                      if (task.reminderDateTime != 922337203685477L)
                      {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(task.reminderDateTime);
                        calendar.add(Calendar.DATE, numOfDays);
                        
                        task.reminderDateTime = calendar.getTimeInMillis();
                        task.refreshDisplayFields();
                      }
                      
                      // Saved before the alarm is re-armed, so the alarm time and the stored
                      // reminder date agree.
                      AppUtils.updateTask(getContentResolver(), task);
                      
                      cancelAndSetupAlarm(task);
                      
                      refreshAppWidgets();
                      
                      String msg = "RequestService.postponeTask taskId=" + taskId + "; is postponed";
                    }
                  }
                  else
                    if (actionSetupAlarms.equals(action))
                    {
                      // Walks the current character's open tasks. Re-running it does not stack
                      // alarms, because each uses the same PendingIntent per task.
                      scheduleAlarms();
                    }
                    else
                      if (actionSetupAlarm.equals(action))
                      {
                        // Re-arms one task's alarm from its stored reminder time. When the task is
                        // missing, nothing is scheduled.
                        long taskId = intent.getLongExtra(extraTaskId, -1);
                        Task task = AppUtils.queryTask(getContentResolver(), taskId);
                        
                        if (task != null)
                          cancelAndSetupAlarm(task);
                        else
                        {
                          String msg = "RequestService.setupAlarm: taskId=" + taskId + "; alarm is NOT SET";
                        }
                      }
                      else
                        if (RequestService.actionRaiseAlarm.equals(action))
                        {
                          long taskId = intent.getLongExtra(RequestService.extraTaskId, -1);
                          // A missing id gives -1. raiseAlarm then finds no task and posts
                          // nothing.
                          raiseAlarm(taskId);
                        }
                        else
                          if (RequestService.actionFixDatabaseData.equals(action))
                          {
                            // Rewrites the tasks whose Field1 column is null.
                            fixDatabaseData();
                          }
                          else
                            if (actionRefreshAppWidgets.equals(action))
                            {
                              // Widget refresh with no data change, for callers outside this
                              // service.
                              refreshAppWidgets();
                            }
  }

  /**
   * Completes task in database and cancels its alarm.
   * @param task
   * @param completedDate
   */
  private void completeTask(Task task, long completedDate)
  {

    // Nothing is changed without a current character: no XP, no completion, and the alarm and
    // notification are left as they are.
    long characterId = CharacterIdProvider.obtain(this).getCurrentCharacterId();
    Character character = AppUtils.queryCharacter(getContentResolver(), characterId);

    if (character == null)
    {
      final String msg = "RequestService.completeTask task.mId=" + task.rowId + ", completedDate" + completedDate + "; is NOT completed";
    }
    else
    {
      // Completed tasks of this character with a completion time after the start of today. In the
      // award branch the list is read before this task is marked completed, so it holds only the
      // other tasks finished today, which XpCalculator receives.
      String where = "CharacterID = " + characterId + " AND CompletedDate <> 922337203685477" +
                      " AND CompletedDate > " + DateTime.startOfToday();

      Cursor cursor = getContentResolver().query(TasksContract.CONTENT_URI, TasksContract.PROJECTION, where, null, null);
      Task[] tasksToday = AppUtils.readAllTasks(cursor);
      cursor.close();

      // isCompleted() is the check for "already completed". Only the not-completed
      // branch awards XP, but the alarm and notification are cancelled and widgets refreshed in
      // either case.
      if (!task.isCompleted())
      {
        // The XP is stored on the task itself, so uncompleting later subtracts exactly this amount
        // even if XpCalculator would now give another value.
        task.xp = XpCalculator.calculateXp(task, character, tasksToday);
        task.completedDateTime = completedDate;
        task.refreshDisplayFields();
        // reminderPending lives in the Field5 column that scheduleAlarms reads, and it is cleared
        // together with the completion.
        task.reminderPending = false;

        // Block counts are taken before and after addStat so the broadcast, sound and analytics
        // can tell whether the attribute or the level rose. Example: a total that counts 2 blocks
        // before and 3 after gives a level change of 1 and plays the long fanfare.
        int oldAttributeValue = AppUtils.countBlocksFor(character.getStat(task.statType));
        int oldLevel = AppUtils.countBlocks(character.total);

        character.addStat(task.statType, task.xp);
        character.refreshTotal();

        int newAttributeValue = AppUtils.countBlocksFor(character.getStat(task.statType));
        int newLevel = AppUtils.countBlocks(character.total);

        // nextId holds the id of the next occurrence once one exists. Looking it up first means
        // that completing, uncompleting and completing again reuses that occurrence instead of
        // inserting a duplicate. If the next occurrence was deleted, a new one is created.
        Task nextTask = (task.repetition != RepetitionType.NONE && task.nextId != -1) ? AppUtils.queryTask(getContentResolver(), task.nextId) : null;

        // A new occurrence is made only for repeating tasks whose linked next occurrence is
        // missing. Non-repeating tasks keep their nextId untouched.
        if ((task.repetition != RepetitionType.NONE) && (nextTask == null))
        {
          // The copy starts as not completed (completedDateTime 922337203685477), with no row yet
          // (rowId -1) and no XP (xp 0).
          Task newTask = (Task) task.clone();
          newTask.rowId = -1;
          newTask.completedDateTime = 922337203685477L;

          // The next date is derived from the task's reminderDateTime field, the scheduled time also
          // used for its alarm, not from the completion time passed in. A late completion
          // therefore keeps the series on schedule: a daily task due Monday and completed
          // Wednesday gets its next occurrence on Tuesday.
          DateTime nextDate = DateTime.fromMillis(newTask.reminderDateTime);

          // Steps the copied reminder date forward by the repetition rule. EVERY_DAY adds one day,
          // EVERY_WEEK seven, and EVERY_MONTH one calendar month.
          switch (newTask.repetition)
          {
            case EVERY_DAY:
              nextDate = nextDate.addDays(1);
              break;

            case EVERY_WEEK:
              // Adds the seven days to the calendar inside nextDate in place, while the other
              // cases use the DateTime returned by addDays or addMonths.
              nextDate.calendar.add(Calendar.DATE, 7);
              break;

            case EVERY_MONTH:
              nextDate = nextDate.addMonths(1);
              break;

            // Weekday-only repetition. The Calendar day is mapped to DayOfWeek, then Sunday to
            // Thursday move one day, Friday moves three and Saturday two, so the result always
            // lands Monday to Friday. Example: Friday 09:00 becomes Monday 09:00, and Saturday
            // 09:00 also becomes Monday 09:00.
            case MONDAY_TO_FRIDAY:

              DayOfWeek dayOfWeek;
              switch (nextDate.calendar.get(Calendar.DAY_OF_WEEK))
              {
                case Calendar.SUNDAY:
                  dayOfWeek = DayOfWeek.SUNDAY;
                  break;
                case Calendar.MONDAY:
                  dayOfWeek = DayOfWeek.MONDAY;
                  break;
                case Calendar.TUESDAY:
                  dayOfWeek = DayOfWeek.TUESDAY;
                  break;
                case Calendar.WEDNESDAY:
                  dayOfWeek = DayOfWeek.WEDNESDAY;
                  break;
                case Calendar.THURSDAY:
                  dayOfWeek = DayOfWeek.THURSDAY;
                  break;
                case Calendar.FRIDAY:
                  dayOfWeek = DayOfWeek.FRIDAY;
                  break;
                case Calendar.SATURDAY:
                  dayOfWeek = DayOfWeek.SATURDAY;
                  break;
                default:
                  dayOfWeek = null;
              }

              switch (dayOfWeek)
              {
                case SUNDAY:
                case MONDAY:
                case TUESDAY:
                case WEDNESDAY:
                case THURSDAY:
                  nextDate = nextDate.addDays(1);
                  break;

                case FRIDAY:
                  nextDate = nextDate.addDays(3);
                  break;

                case SATURDAY:
                  nextDate = nextDate.addDays(2);
                  break;

                default:
                  nextDate = null;
              }
              break;

            case NONE:
            default:
              nextDate = null;
              break;
          }

          // The new occurrence keeps the time of day of the old reminder, because every case above
          // moves whole days or months.
          newTask.reminderDateTime = nextDate.toMillis();

          newTask.xp = 0;
          newTask.refreshDisplayFields();

          // create the next occurrence of the repeating task
          long nextTaskId = AppUtils.insertTask(getContentResolver(), newTask);
          // The new occurrence gets its own alarm at the computed time, and cancelAndSetupAlarm
          // arms it only if that time is still ahead.
          cancelAndSetupAlarm(newTask);
          // Storing the new id in nextId links the series. The updateTask call below saves it
          // together with the completion.
          task.nextId = nextTaskId;
        }

        // The task, now carrying its completion, XP and possibly a new nextId, is written before
        // the character. Both writes happen only in this not-completed branch.
        AppUtils.updateTask(getContentResolver(), task);
        AppUtils.updateCharacter(getContentResolver(), character);

        // debug
        String msg = "RequestService.completeTask id=" + task.rowId +
                  ", completedDate=" + completedDate +
                  ", nextId=" + task.nextId +
                  ", xp=" + getString(task.statType.labelRes) + " +" + task.xp + "; is completed";

        // character.total is passed as the new XP value and task.xp as the XP gained.
        broadcastCharacterUpdate(newLevel, newLevel - oldLevel, task.statType, newAttributeValue, newAttributeValue - oldAttributeValue, character.total, task.xp, character.template);

        // Sound is on unless the Sound_Sounds preference in taskhammer.pref is false. No sound
        // plays when SoundPlayer has no instance.
        SharedPreferences preferences = getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE);
        boolean isSoundEnabled = preferences.getBoolean("Sound_Sounds", true);

        if (isSoundEnabled)
        {
          SoundPlayer soundPlayer = SoundPlayer.getInstance();

          if (soundPlayer != null)
          {
            // The long fanfare is chosen when either the total level or the task's attribute
            // gained at least one block. Any other completion gets the short one.
            if ((newLevel > oldLevel) || (newAttributeValue > oldAttributeValue))
            {
              soundPlayer.playFanfareLong(this);
            }
            else
            {
              soundPlayer.playFanfareShort(this);
            }
          }
        }

        AppUtils.logTaskEvent("Task_Completed", task);

        // report character advancement to analytics
        if (newLevel > oldLevel)
        {
          // Logged only when the level count rose. The parameters carry every raw stat so the
          // event shows the whole character after the gain.
          Map<String, String> params = new HashMap<String, String>();
          
          params.put("Template", character.template.toString());
          params.put("StrXp", Integer.toString(character.strength));
          params.put("VitXp", Integer.toString(character.vitality));
          params.put("IntXp", Integer.toString(character.intelligence));
          params.put("PerXp", Integer.toString(character.perseverance));
          params.put("ChaXp", Integer.toString(character.charisma));
          params.put("TotalXp", Integer.toString(character.total));
          params.put("FromLevel", Integer.toString(oldLevel));
          params.put("ToLevel", Integer.toString(newLevel));
          
          Analytics.logEvent("Character_LevelUp", params);
        }

        // Logged separately from the level event, so one completion can log both.
        if (newAttributeValue > oldAttributeValue)
        {
          String attrName = task.statType.toString();
          
          Map<String, String> params = new HashMap<String, String>();
          
          params.put("Template", character.template.toString());
          params.put("StrXp", Integer.toString(character.strength));
          params.put("VitXp", Integer.toString(character.vitality));
          params.put("IntXp", Integer.toString(character.intelligence));
          params.put("PerXp", Integer.toString(character.perseverance));
          params.put("ChaXp", Integer.toString(character.charisma));
          params.put("TotalXp", Integer.toString(character.total));
          params.put("Attribute", attrName);
          params.put("FromValue", Integer.toString(oldAttributeValue));
          params.put("ToValue", Integer.toString(newAttributeValue));
          
          Analytics.logEvent("Character_AttrUp", params);
        }
      }
      else
      {
        // task is already completed
        final String msg = "RequestService.completeTask task.mId=" + task.rowId + ", completedDate=" + completedDate + "; was already completed";
      }

      // Runs for both branches, so completing an already completed task still clears its alarm and
      // notification and refreshes the widgets.
      cancelAlarm(task.rowId);
      refreshAppWidgets();

      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // The notification id is the task id cast to int, the same id raiseAlarm posts under.
      notificationManager.cancel((int) task.rowId);
    }
  }

  /**
   * Marks task as uncompleted in database. This also removes the xp it gave to character, and
   * reschedules the alarm for this task. Character level can be reduced etc. Broadcasts the
   * character change.
   * @param task Zadanie (należy je odznaczyć)
   */
  private void uncompleteTask(Task task)
  {
    // Removes the XP from the task's current attribute. The save handler instead calls
    // uncompleteTaskFor with the attribute the XP was first given to.
    uncompleteTaskFor(task, task.statType);
  }

  /**
   * Marks task as uncompleted. This also removes xp from the given attribute and affects some other parameters.
   * @param task Zadanie
   * @param attributeType Typ cechy
   */
  private void uncompleteTaskFor(Task task, Attribute attributeType)
  {
    // attributeType is passed separately from task.statType so XP is removed from the attribute
    // that received it. Without a current character, nothing is changed and the alarm is not
    // touched.
    CharacterIdProvider idProvider = CharacterIdProvider.obtain(this);
    Character character = AppUtils.queryCharacter(getContentResolver(), idProvider.getCurrentCharacterId());

    if (character == null)
    {
      final String msg = "RequestService.uncompleteTask task.mId=" + task.rowId + "; task NOT uncompleted";
    }
    else
    {
      // Only a completed task gives XP back. nextId is not touched here, so a next occurrence made
      // by an earlier completion stays in place and is reused if the task is completed again.
      if (task.isCompleted())
      {
        int oldAttributeValue = AppUtils.countBlocksFor(character.getStat(attributeType));
        int oldTotalLevel = AppUtils.countBlocks(character.total);

        // XP removed here is task.xp, the amount completeTask stored, so a complete and
        // uncomplete pair leaves the stats where they were. Example: completing adds 25 to an
        // attribute and uncompleting subtracts the same 25.
        task.completedDateTime = 922337203685477L;
        task.refreshDisplayFields();
        // The task is written before the character, as in completeTask.
        AppUtils.updateTask(getContentResolver(), task);

        // task completion added xp to character. On uncomplete these must be taken back
        character.addStat(attributeType, -task.xp);
        character.refreshTotal();
        
        // Block counts are read again after the save so the broadcast change is new minus old and
        // is negative or zero here.
        AppUtils.updateCharacter(getContentResolver(), character);

        int newAttributeValue = AppUtils.countBlocksFor(character.getStat(attributeType));
        int newTotalLevel = AppUtils.countBlocks(character.total);

        // notify listeners about the character change
        broadcastCharacterUpdate(newTotalLevel, newTotalLevel - oldTotalLevel, attributeType, newAttributeValue, newAttributeValue
            - oldAttributeValue, character.total, -task.xp, character.template);

        // debug
        final String msg = "RequestService.uncompleteTask task.mId=" + task.rowId + "; task uncompleted";

        final String msg2 = "RequestService.uncompleteTask " + getString(attributeType.labelRes) + " -" + task.xp;
        
        AppUtils.logTaskEvent("Task_Uncompleted", task);
        
        // Level and attribute drops are logged as separate events with the same parameter set used
        // for gains.
        if (newTotalLevel < oldTotalLevel)
        {
          Map<String, String> params = new HashMap<String, String>();
          
          params.put("Template", character.template.toString());
          params.put("StrXp", Integer.toString(character.strength));
          params.put("VitXp", Integer.toString(character.vitality));
          params.put("IntXp", Integer.toString(character.intelligence));
          params.put("PerXp", Integer.toString(character.perseverance));
          params.put("ChaXp", Integer.toString(character.charisma));
          params.put("TotalXp", Integer.toString(character.total));
          params.put("FromLevel", Integer.toString(oldTotalLevel));
          params.put("ToLevel", Integer.toString(newTotalLevel));
          Analytics.logEvent("Character_LevelDown", params);
        }

        if (newAttributeValue < oldAttributeValue)
        {
          String attrName = attributeType.toString();
          
          Map<String, String> params = new HashMap<String, String>();
          
          params.put("Template", character.template.toString());
          params.put("StrXp", Integer.toString(character.strength));
          params.put("VitXp", Integer.toString(character.vitality));
          params.put("IntXp", Integer.toString(character.intelligence));
          params.put("PerXp", Integer.toString(character.perseverance));
          params.put("ChaXp", Integer.toString(character.charisma));
          params.put("TotalXp", Integer.toString(character.total));
          params.put("Attribute", attrName);
          params.put("FromValue", Integer.toString(oldAttributeValue));
          params.put("ToValue", Integer.toString(newAttributeValue));
          Analytics.logEvent("Character_AttrDown", params);
        }
      }
      else
      {
        final String msg = "RequestService.uncompleteTask task.mId=" + task.rowId + "; task NOT uncompleted";
      }

      // Runs in both branches, so a task whose reminder is still ahead gets its alarm back after
      // being uncompleted.
      cancelAndSetupAlarm(task);
      refreshAppWidgets();
    }
  }

  /**
   * Sprawdza czy bieżący bohater istnieje i tworzy nowego, gdy w bazie nie ma żadnego bohatera.
   */
  private void ensureCharacterExists()
  {
    // Reads every character row and checks whether one has the current character id.
    CharacterIdProvider idProvider = CharacterIdProvider.obtain(this);
    long charId = idProvider.getCurrentCharacterId();

    final String msg0 = "RequestService.ensureCharacter: checking id " + charId;

    Cursor cursor = getContentResolver().query(CharactersContract.CONTENT_URI, CharactersContract.PROJECTION, null, null, null);
    
    // The count is taken before the loop, which stops at the first row whose _id equals the
    // current id.
    boolean hasAnyCharacter = cursor.getCount() > 0;
    boolean found = false;
    
    while (cursor.moveToNext())
    {
      if (AppUtils.getLongColumn(cursor, "_id") == charId)
      {
        found = true;
        break;
      }
    }

    // With no characters at all, a default Character is inserted with its name, template id and
    // five stat columns, and its new id becomes the current one.
    if (hasAnyCharacter == false)
    {
      Character character = new Character();
      ContentResolver contentResolver = getContentResolver();

      ContentValues values = new ContentValues();
      values.put("Name", character.name);
      values.put("Template", character.template.id);
      values.put("StrXp", character.strength);
      values.put("VitXp", character.vitality);
      values.put("IntXp", character.intelligence);
      values.put("PerXp", character.perseverance);
      values.put("ChaXp", character.charisma);

      // The insert returns the row's content URI, and its last path segment is parsed as the new
      // row id.
      character.rowId = Long.parseLong(contentResolver.insert(CharactersContract.CONTENT_URI, values).getLastPathSegment());
      long newId = character.rowId;

      SharedPreferences.Editor editor = idProvider.context.getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE).edit();
      editor.putLong("CurrentCharacterId", newId);
      // commit writes the preference synchronously, so the new current character id is stored
      // before this request finishes.
      editor.commit();

      final String msg1 = "RequestService.ensureCharacter: no characters existed. Created id " + newId;
    }
    else
      if (found == false)
      {
        cursor.moveToFirst();
        long foundId = AppUtils.getLongColumn(cursor, "_id");
        final String msg1 = "RequestService.ensureCharacter: character not existed. Created id " + foundId;
      }

    cursor.close();
    
  }

  /**
   * Copies the raw gong sound to the public notifications directory as task_hammer_gong.ogg,
   * registers it in MediaStore as a ringtone and notification sound, and stores its content URI
   * under Notification_DefaultRingtone. raiseAlarm uses that URI when no ringtone has been chosen.
   * Any IOException ends the method through the outer catch and leaves the preference as it was.
   */
  private void installDefaultRingtone()
  {
    try
    {
      // Check if default ringtone is copied to some directory. If not then copy it.
      File notificationsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS);
      File outputFile = new File(notificationsDir, "task_hammer_gong.ogg");
  
      SharedPreferences preferences = getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE);
      String savedDefaultUri = preferences.getString("Notification_DefaultRingtone", null);
  
      if (outputFile.exists() == false)
      {
        BufferedInputStream source;
  
        try
        {
          // Wraps a failed copy in a new IOException so control reaches the outer catch and skips
          // the MediaStore registration.
          source = new BufferedInputStream(this.getResources().openRawResource(R.raw.gong));
          AppUtils.copyStreamToFile(source, outputFile);
        }
        catch (IOException e)
        {
          throw new IOException(e);
        }
  
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "Task Hammer Gong");
        values.put(MediaStore.MediaColumns.SIZE, outputFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
  
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
  
        // getContentUriForPath picks the MediaStore audio table that matches where the file lives.
        Uri inputUri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());
        // Any existing row for the same file path is deleted first, so the insert leaves a single
        // MediaStore entry for the file.
        getContentResolver().delete(inputUri, MediaStore.MediaColumns.DATA + "=\"" + outputFile.getAbsolutePath() + "\"", null);
        Uri outUri = getContentResolver().insert(inputUri, values);
        
        SharedPreferences.Editor editor = getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE).edit();
        editor.putString("Notification_DefaultRingtone", outUri.toString());
        editor.commit();
  
        String debugMsg = "Copying default ringtone success uri=" + outUri;
      }
      else
      {
        // The file exists but its URI was never saved, so the existing MediaStore row is looked up
        // by its DATA path.
        if (savedDefaultUri == null)
        {
          // the file is copied but Uri is still not saved or deleted, so need to get its Uri now
          Uri inputUri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());
          Cursor cursor = getContentResolver().query(inputUri, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=\"" + outputFile.getAbsolutePath() + "\"",
                  null, null);
  
          // When no row matches, the preference stays unset and the lookup is tried again on the
          // next background initialization.
          if (cursor.moveToFirst())
          {
            Uri outUri = ContentUris.withAppendedId(inputUri, cursor.getLong(0));
            
            SharedPreferences.Editor editor = getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE).edit();
            editor.putString("Notification_DefaultRingtone", outUri.toString());
            editor.commit();
            
            String debugMsg = "Setting default ringtone success uri=" + outUri;
          }
  
          cursor.close();
        }
        else
        {
          String debugMsg = "Default ringtone already copied and set uri=" + savedDefaultUri;
        }
      }
    }
    catch (IOException e)
    {
    }
  }

  /**
   * Setups alarms for all active tasks.
   */
  private void scheduleAlarms()
  {
    // Uses the DeadlineDate column, unlike cancelAndSetupAlarm, which uses the task's reminder
    // time.
    long characterId = CharacterIdProvider.obtain(this).getCurrentCharacterId();
    String where = "CharacterID = " + characterId + " AND CompletedDate = 922337203685477" +
                   " AND DeadlineDate <> 922337203685477";

    Cursor cursor = getContentResolver().query(TasksContract.CONTENT_URI, TasksContract.PROJECTION, where, null, null);

    while (cursor.moveToNext())
    {
      long taskId = AppUtils.getLongColumn(cursor, "_id");
      long deadlineDate = AppUtils.getLongColumn(cursor, "DeadlineDate");
      boolean reminderPending = AppUtils.getBooleanColumn(cursor, "Field5");

      // isEndOfDay marks a deadline with a date but no time of day. Only timed deadlines get an
      // alarm or a pending reminder.
      boolean hasTimeOfDay = AppUtils.isEndOfDay(deadlineDate) == false;

      long now = DateTime.now().toMillis();

      // A future timed deadline is armed. A past one is posted at once only if its reminder was
      // still pending. Example: a deadline an hour ahead is scheduled, while a deadline an hour
      // ago with Field5 set is raised now.
      if (hasTimeOfDay && (deadlineDate > now))
      {
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
        intent.setAction("Alarm");
        intent.putExtra(RequestService.extraTaskId, taskId);

        // Same component, action and request code as in cancelAlarm and cancelAndSetupAlarm, so
        // all three refer to one PendingIntent per task. FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent sender = PendingIntent.getBroadcast(this, (int) taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set with an existing PendingIntent replaces its earlier alarm, so repeated runs keep one
        // alarm per task.
        alarmManager.set(AlarmManager.RTC_WAKEUP, deadlineDate, sender);

        final String msg = "RequestService.setupAlarms: adding taskId=" + taskId + " alarm at " + new Date(deadlineDate);
      }
      else
        if (hasTimeOfDay && reminderPending)
        {
          raiseAlarm(taskId);

          final String msg = "RequestService.setupAlarms: raising pending taskId=" + taskId + " alarm at " + new Date(deadlineDate);
        }
        else
        {
          final String msg = "RequestService.setupAlarms: ignore taskId=" + taskId + " alarm at " + new Date(deadlineDate);
        }
    }

    cursor.close();
  }

  /**
   * Cancels the alarm and the notification of the task.
   */
  private void cancelAlarm(long taskId)
  {
    // PendingIntent matching ignores extras but compares component, action and request code, so
    // this intent must be built exactly like the one used when the alarm was armed.
    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
    intent.setAction("Alarm");
    intent.putExtra(RequestService.extraTaskId, taskId);

    PendingIntent sender = PendingIntent.getBroadcast(this, (int) taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(sender);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Also removes a notification already posted for the task under its id.
    notificationManager.cancel((int) taskId);

    final String msg = "RequestService.cancelAlarm: taskId=" + taskId + "; alarm is cancelled";
  }

  /**
   * Cancels the current alarm of the task and sets a new one if the task is active and its time is in the future.
   */
  private void cancelAndSetupAlarm(Task task)
  {
    Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
    intent.setAction("Alarm");
    intent.putExtra(RequestService.extraTaskId, task.rowId);

    PendingIntent sender = PendingIntent.getBroadcast(this, (int) task.rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(sender);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel((int) task.rowId);

    // An alarm is armed only for a reminder that has a date, a time of day and lies after now.
    // Example: an open task due in one hour is armed. One due yesterday, or with a date only, is
    // just cancelled.
    boolean hasFutureTime = task.reminderDateTime != 922337203685477L && !AppUtils.isEndOfDay(task.reminderDateTime)
        && task.reminderDateTime > DateTime.now().toMillis();

    // The old alarm and notification are cancelled first in every case, so a completed task or a
    // past time ends up with none.
    if (!task.isCompleted() && hasFutureTime)
    {
      alarmManager.set(AlarmManager.RTC_WAKEUP, task.reminderDateTime, sender);

      final String msg = "RequestService.setupAlarm: task.mId=" + task.rowId + "; alarm is set";
    }
    else
    {
      final String msg = "RequestService.setupAlarm: task.mId=" + task.rowId + "; alarm is NOT set";
    }
  }

  private void raiseAlarm(long taskId)
  {
    Task task = AppUtils.queryTask(getContentResolver(), taskId);

    if (task == null)
    {
      final String msg = "RequestService.raiseAlarm: taskId=" + taskId + "; task does NOT exist";
    }
    else
    {
      // reminderPending is cleared and saved before the notification is posted.
      task.reminderPending = false;
      // Written before posting, so scheduleAlarms no longer finds this reminder pending.
      AppUtils.updateTask(getContentResolver(), task);

      Intent intent = new Intent(getApplicationContext(), TaskDetailsActivity.class);
      intent.setAction(actionRaiseAlarm);
      intent.putExtra(RequestService.extraTaskId, taskId);

      // Opens TaskDetailsActivity for this task. The request code is the task id, so each task's
      // notification keeps its own PendingIntent.
      PendingIntent alarmIntent = PendingIntent.getActivity(this, (int) taskId, intent, 0);

      String teaser = getString(R.string.notification_teaserPrefix) + " " + task.title;
      Notification notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_stat_notification)
          .setTicker(teaser).setWhen(System.currentTimeMillis()).setContentTitle(task.title)
          .setContentText(getString(task.difficulty.longNameResId)).setContentIntent(alarmIntent).build();
      // The notification is removed when tapped and flashes the LED white, 500 ms on and 500 ms
      // off.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.flags |= Notification.FLAG_SHOW_LIGHTS;

      notification.ledARGB = Color.WHITE;
      notification.ledOnMS = 500;
      notification.ledOffMS = 500;

      SharedPreferences preferences = getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE);
      // The sound is the user's Notification_Ringtone, else the gong URI saved by
      // installDefaultRingtone, else the system default notification sound. A stored empty string
      // leaves the notification silent.
      String defaultSoundUri = preferences.getString("Notification_DefaultRingtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
      String notificationSoundUri = preferences.getString("Notification_Ringtone", defaultSoundUri);

      if (notificationSoundUri.length() > 0)
      {
        notification.sound = Uri.parse(notificationSoundUri);
      }

      // Vibration is on unless the Notification_Vibrate preference is false.
      boolean vibrate = preferences.getBoolean("Notification_Vibrate", true);

      if (vibrate)
      {
        notification.defaults |= Notification.DEFAULT_VIBRATE;
      }

      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      // Posted under the task id cast to int, the id that cancelAlarm and completeTask cancel.
      notificationManager.notify((int) taskId, notification);

      final String msg = "RequestService.raiseAlarm: taskId=" + taskId;
    }
  }

  /**
   * Fixes tasks in database in one shot.
   */
  private void fixDatabaseData()
  {
    // Field1 is read as the due date in updateWidgetViews. Rows where it is null have their
    // display fields rebuilt and are written back, so a second run selects only rows that are
    // still null.
    String where = "Field1 IS NULL";
    Cursor cursor = getContentResolver().query(TasksContract.CONTENT_URI, TasksContract.PROJECTION, where, null, null);
    
    Task[] tasks = AppUtils.readAllTasks(cursor);
    cursor.close();
    
    for (int i=0; i<tasks.length; ++i)
    {
      tasks[i].refreshDisplayFields();
      AppUtils.updateTask(this.getContentResolver(), tasks[i]);
    }
    
    final String msg = "RequestService.fixDatabaseData: taskCount=" + tasks.length;
  }
  
  /**
   * Refreshes all installed app widget instances.
   */
  private void refreshAppWidgets()
  {
    // On Honeycomb and later, the three widget providers show collection views, so each provider's
    // widgetListView is told that its data changed and reloads it. Older platforms get their views
    // built directly.
    if (AppUtils.isHoneycombOrLater())
    {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(this, TasksAppWidgetProviderLarge.class)), R.id.widgetListView);
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(this, TasksAppWidgetProviderMedium.class)), R.id.widgetListView);
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(this, TasksAppWidgetProviderSmall.class)), R.id.widgetListView);
    }
    else
    {
      updateWidgetViews();
    }
  }

  private void updateWidgetViews()
  {
    // Twenty fixed rows. The title, date and separator arrays must keep the same length and order,
    // because the loop indexes all three by the same i, bounded by ids_title.length.
    final int[] ids_title = new int[] { R.id.widgetItemTitle1, R.id.widgetItemTitle2, R.id.widgetItemTitle3, R.id.widgetItemTitle4, R.id.widgetItemTitle5, R.id.widgetItemTitle6,
        R.id.widgetItemTitle7, R.id.widgetItemTitle8, R.id.widgetItemTitle9, R.id.widgetItemTitle10, R.id.widgetItemTitle11,
        R.id.widgetItemTitle12, R.id.widgetItemTitle13, R.id.widgetItemTitle14, R.id.widgetItemTitle15, R.id.widgetItemTitle16,
        R.id.widgetItemTitle17, R.id.widgetItemTitle18, R.id.widgetItemTitle19, R.id.widgetItemTitle20 };

    final int[] ids_date = new int[] { R.id.widgetItemDate1, R.id.widgetItemDate2, R.id.widgetItemDate3, R.id.widgetItemDate4, R.id.widgetItemDate5, R.id.widgetItemDate6,
        R.id.widgetItemDate7, R.id.widgetItemDate8, R.id.widgetItemDate9, R.id.widgetItemDate10, R.id.widgetItemDate11,
        R.id.widgetItemDate12, R.id.widgetItemDate13, R.id.widgetItemDate14, R.id.widgetItemDate15, R.id.widgetItemDate16,
        R.id.widgetItemDate17, R.id.widgetItemDate18, R.id.widgetItemDate19, R.id.widgetItemDate20 };

    final int[] ids_separator = new int[] { R.id.widgetItemSeparator1, R.id.widgetItemSeparator2, R.id.widgetItemSeparator3, R.id.widgetItemSeparator4, R.id.widgetItemSeparator5,
        R.id.widgetItemSeparator6, R.id.widgetItemSeparator7, R.id.widgetItemSeparator8, R.id.widgetItemSeparator9, R.id.widgetItemSeparator10, R.id.widgetItemSeparator11,
        R.id.widgetItemSeparator12, R.id.widgetItemSeparator13, R.id.widgetItemSeparator14, R.id.widgetItemSeparator15, R.id.widgetItemSeparator16, 
        R.id.widgetItemSeparator17, R.id.widgetItemSeparator18, R.id.widgetItemSeparator19, R.id.widgetItemSeparator20 };
                                 
    final CharacterIdProvider idProvider = CharacterIdProvider.obtain(this);
    final long characterId = idProvider.getCurrentCharacterId();
    
    // The rows are the current character's tasks for today and tomorrow, in the order defined for
    // that list type, and only the first twenty fill the slots.
    final String where = TaskListType.buildWhereClauseAtDate(TaskListType.TODAY_TOMORROW, characterId);
    final String sortOrder = TaskListType.buildOrderClause(TaskListType.TODAY_TOMORROW);
    
    RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.widget_basic);

    Cursor cursor = getContentResolver().query(TasksContract.CONTENT_URI, TasksContract.PROJECTION, where, null, sortOrder);

    // An empty result hides the item container and shows widgetEmptyView instead.
    if (cursor.getCount() > 0)
    {
      rv.setViewVisibility(R.id.widgetItemContainer, View.VISIBLE);
      rv.setViewVisibility(R.id.widgetEmptyView, View.GONE);
      
      for (int i = 0; i < ids_title.length; ++i)
      {
        if (cursor.moveToNext())
        {
          String title = AppUtils.getStringColumn(cursor, "Title");
          rv.setTextViewText(ids_title[i], title);

          Priority priority = AppUtils.getPriorityColumn(cursor, "Priority");
          
          // The priority picks the title's background banner. A priority outside these four leaves
          // the banner as it was.
          switch (priority)
          {
            case NONE:
              rv.setInt(ids_title[i], "setBackgroundResource", R.drawable.widget_banner_none);
              break;
            case LOW:
              rv.setInt(ids_title[i], "setBackgroundResource", R.drawable.widget_banner_low);
              break;
            case MEDIUM:
              rv.setInt(ids_title[i], "setBackgroundResource", R.drawable.widget_banner_medium);
              break;
            case HIGH:
              rv.setInt(ids_title[i], "setBackgroundResource", R.drawable.widget_banner_high);
              break;
            default:
          }

          long dueDate = AppUtils.getLongColumn(cursor, "Field1");
          long deadline = AppUtils.getLongColumn(cursor, "DeadlineDate");
          
          String dateString;
          // A task due today with a timed deadline shows the time of that deadline. Any other task
          // shows a very short date of its due day.
          if (dueDate == DateTime.startOfToday().toMillis() && (AppUtils.isEndOfDay(deadline) == false))
          {
            dateString = AppUtils.formatTime(this, deadline);
          }
          else
          {
            dateString = AppUtils.formatVeryShortDate(this, dueDate);
          }

          rv.setTextViewText(ids_date[i], dateString);

          int dateColor;
          // The date turns to the overdue colour once the deadline is earlier than now.
          if (deadline >= DateTime.now().toMillis())
          {
            dateColor = getResources().getColor(R.color.textDateNormal);
          }
          else
          {
            dateColor = getResources().getColor(R.color.textDateOverdue);
          }

          rv.setTextColor(ids_date[i], dateColor);
          
          rv.setViewVisibility(ids_separator[i], View.VISIBLE);
        }
        else
        {
          // Slots past the last task are blanked. A background resource of 0 removes the banner,
          // and the separator is hidden.
          rv.setTextViewText(ids_title[i], "");
          rv.setInt(ids_title[i], "setBackgroundResource", 0);
          rv.setTextViewText(ids_date[i], "");
          
          rv.setViewVisibility(ids_separator[i], View.GONE);
        }
      }
    }
    else
    {
      rv.setViewVisibility(R.id.widgetItemContainer, View.GONE);
      rv.setViewVisibility(R.id.widgetEmptyView, View.VISIBLE);
    }

    cursor.close();

    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    // updateAppWidget with a ComponentName updates every instance of that provider, so all three
    // sizes get the same views.
    appWidgetManager.updateAppWidget(new ComponentName(this, TasksAppWidgetProviderLarge.class), rv);
    appWidgetManager.updateAppWidget(new ComponentName(this, TasksAppWidgetProviderMedium.class), rv);
    appWidgetManager.updateAppWidget(new ComponentName(this, TasksAppWidgetProviderSmall.class), rv);
  }
}
