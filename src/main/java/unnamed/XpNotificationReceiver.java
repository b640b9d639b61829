package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.RequestService;
import com.gardato.rpgtodo.TaskDetailsActivity;

/**
 * The broadcast receiver that shows the XP dialog when a task is completed and finishes the activity when a task
 * is saved.
 */
public final class XpNotificationReceiver extends BroadcastReceiver
{
	
	/**
	 * The activity that owns this broadcast receiver.
	 */
	TaskDetailsActivity activity;
	
	public XpNotificationReceiver(TaskDetailsActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// A null or unknown action matches neither branch, because equals is called on the
		// constant. The finish-pending flag is set before the dialog opens, so a task-saved
		// broadcast arriving meanwhile does not close the activity under the dialog.
		if (IntentLauncher.taskCompletedAction.equals(action))
		{
			// Set finish pending flag.
			TaskDetailsActivity.setFinishPending(activity, true);
			
			// Extract parameters for the dialog.
			int level = intent.getIntExtra(RequestService.extraLevelValue, 0);
			int levelChange = intent.getIntExtra(RequestService.extraLevelChange, 0);
			// A missing extra reads as 0. labelRes is read only when attributeChange is nonzero.
			Attribute attribute = Attribute.fromValue(intent.getIntExtra(RequestService.extraAttribute, 0));
			int attributeValue = intent.getIntExtra(RequestService.extraAttributeValue, 0);
			int attributeChange = intent.getIntExtra(RequestService.extraAttributeChange, 0);
			int xp = intent.getIntExtra(RequestService.extraXpValue, 0);
			int xpChange = intent.getIntExtra(RequestService.extraXpChange, 0);
			CharacterTemplate template = CharacterTemplate.fromId(intent.getIntExtra(RequestService.extraTemplate, 0));
			
			// Prepare strings for the dialog.
			String levelLabel = null;
			// The level and attribute labels stay null when their change is zero, and the dialog
			// receives null.
			String attributeLabel = null;
			String xpLabel = null;
			
			// Create the string for the level change.
			if (levelChange > 0)
				levelLabel = activity.getString(R.string.notification_levelUp);
			else if (levelChange < 0)
				levelLabel = activity.getString(R.string.notification_levelDown);
			
			// Create string for the attribute change.
			if (attributeChange > 0)
				attributeLabel = String.format(
						activity.getString(R.string.notification_attributeUp),
						activity.getString(attribute.labelRes));
			else if (attributeChange < 0)
				attributeLabel = String.format(
						activity.getString(R.string.notification_attributeDown),
						activity.getString(attribute.labelRes));
			
			// Create string for XP change.
			xpLabel = String.format(activity.getString(R.string.notification_xp), xpChange);
			
			FinishActivityRunnable runnable = new FinishActivityRunnable(this);
			
			XpDialogFragment dialog = new XpDialogFragment();
			// The previous values are the current value minus the change. For example, level 5
			// with levelChange 1 passes 4 as the earlier level.
			dialog.setData(
					levelLabel,
					level,
					level - levelChange,
					attributeLabel,
					attribute,
					attributeValue,
					attributeValue - attributeChange,
					xpLabel,
					xp,
					xp - xpChange,
					template);
			// Dismissing the dialog finishes the activity. This is the finish that the pending
			// flag deferred.
			dialog.setOnDismissListener(runnable);
			dialog.show(activity.getSupportFragmentManager(), "XpDialog");
		}
		else if (IntentLauncher.taskSavedAction.equals(action))
		{
			// Only finish the activity if no finish is pending.
			if (!TaskDetailsActivity.isFinishPending(activity)) activity.finish();
		}
	}
	
}
