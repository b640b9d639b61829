/*
 * Starts activities: the app's store page through an ACTION_VIEW intent built from a string
 * resource, or the settings and help screens by explicit class.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gardato.rpgtodo.HelpFileActivity;
import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.SettingsActivity;

public final class IntentLauncher {
	
	public static String taskCompletedAction = "TaskCompleted";
	public static String taskSavedAction = "TaskSaved";
	
	public static void openMarket(Context context) {
		
		// startActivity throws ActivityNotFoundException when nothing on the device handles this
		// URI.
		final Uri uri = Uri.parse(context.getString(R.string.app_marketIntent));
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));		
	}
	
	public static void openSettings(Context context) {
		
		context.startActivity(new Intent(context, SettingsActivity.class));
	}
	
	public static void openHelp(Context context) {
		
		context.startActivity(new Intent(context, HelpFileActivity.class));
	}
}
