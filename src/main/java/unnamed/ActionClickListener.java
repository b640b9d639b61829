/*
 * Button handler for a dialog's confirm button: runs the optional action first, then dismisses the
 * dialog and clears UiUtils.currentDialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

final class ActionClickListener implements android.view.View.OnClickListener {
	
	private final Runnable action;
	private final Dialog dialog;
	
	ActionClickListener(Runnable action, Dialog dialog) {
		
		this.action = action;
		this.dialog = dialog;		
	}

	@Override
	public void onClick(View view) {
		
		if (this.action != null) {
			
			this.action.run();
		}		
		this.dialog.dismiss();
		UiUtils.currentDialog = null;
	}	
}
