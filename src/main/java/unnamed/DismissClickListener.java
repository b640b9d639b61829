/*
 * Click handler for the single button of an alert dialog: a null action is skipped, then the
 * dialog is dismissed and UiUtils.currentDialog reset.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener {
	
	private final Runnable action;
	private final Dialog dialog;
	
	DismissClickListener(Runnable action, Dialog dialog) {
		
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
