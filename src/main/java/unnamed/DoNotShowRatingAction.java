/*
 * Opens the store page, then records Rating_DoNotShow as true in preferences; commit writes
 * synchronously, and its boolean result is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

public final class DoNotShowRatingAction implements Runnable {
	
	private final Activity activity;
	private final SharedPreferences.Editor prefsEditor;
	
	public DoNotShowRatingAction(
			Activity activity,
			SharedPreferences.Editor prefsEditor) {
		
		this.activity = activity;
		this.prefsEditor = prefsEditor;
	}
	
	@Override
	public void run() {
		
		IntentLauncher.openMarket(this.activity);
		
		this.prefsEditor.putBoolean(
				"Rating_DoNotShow", true);
		this.prefsEditor.commit();
	}
}
