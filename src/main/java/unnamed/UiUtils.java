/*
 * Shared dialog and text helpers for activities. readRawText loads a raw resource into a String,
 * and the applyHeaderFont overloads set a lazily loaded header typeface on a view. The show
 * methods build a dialog from the alert_dialog layout, show it and record it in currentDialog. The
 * click listeners given to its buttons run the caller's action, dismiss the dialog and clear
 * currentDialog, and dismissCurrentDialog does the same from outside.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gardato.rpgtodo.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class UiUtils {
	
	/**
	 * Reads a plain text file from raw resources.
	 */
	public static String readRawText(
			Context context, 
			int resourceId) {
		
		// Stays null when reading fails, so callers get null instead of an exception.
		String contents = null;
		InputStream inputStream = null;
		
		try {
			
			inputStream = context.getResources().openRawResource(resourceId);    
	        // An InputStreamReader built without a charset decodes with the platform default
	        // charset.
	        InputStreamReader inputreader = new InputStreamReader(inputStream);
	        StringWriter writer = new StringWriter();
	        IoUtils.copy(inputreader, writer);	        
	        contents = writer.toString();
		}
		catch (IOException ioex) { 
			
			// Return null
		}
		finally {
			
			AppUtils.closeQuietly(inputStream);
		}		
		return contents;
	}
	
	/**
	 * Cached after the first load and reused by all three overloads.
	 */
	private static Typeface headerTypeface;
	
	/**
	 * Assigns the header font to the specified activity's header.
	 */
	public static void applyHeaderFont(Activity activity, int headerViewResId) {
		
		if (headerTypeface == null) {
			headerTypeface = Typeface.createFromAsset(activity.getAssets(),
					"fonts/header.otf");
		}		
		TextView headerView = (TextView)activity.findViewById(R.id.topBar_title);
		headerView.setTypeface(headerTypeface);
	}
	
	/**
	 * Assigns the header font to the specified header text view.
	 */
	public static void applyHeaderFont(Context context, View layoutView, int headerViewResId) {
		
		if (headerTypeface == null) {		
			headerTypeface = Typeface.createFromAsset(context.getAssets(), 
					"fonts/header.otf");
		}		
		// headerViewResId must name a TextView inside layoutView; if no view has that id,
		// findViewById returns null and setTypeface throws NullPointerException.
		TextView headerView = (TextView)layoutView.findViewById(headerViewResId);
		headerView.setTypeface(headerTypeface);		
	}
	
	/**
	 * Assigns the header font to the specified header text view.
	 */
	public static void applyHeaderFont(Context context, TextView headerView) {
		
		if (headerTypeface == null) {		
			headerTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/header.otf");
		}		
		headerView.setTypeface(headerTypeface);
	}
	
	/**
	 * The currently displayed dialog.
	 */
	static Dialog currentDialog;
	
	/**
	 * Dismisses the current dialog.
	 */
	public static void dismissCurrentDialog() {
		
		if (currentDialog != null) {
			
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
	
	/**
	 * Shows an alert dialog with the specified title and text.
	 */
	public static Dialog showAlertDialog(
			Activity activity, 
			int titleResId, 
			int textResId,
			int buttonResId,
			Runnable onDismiss) {
		
		Dialog dialog = null;		
		
		// A finishing activity gets no dialog, and the method returns null, so callers must check
		// the result.
		if (!activity.isFinishing()) {
		
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			
			TextView titleView = (TextView)dialog.findViewById(R.id.title);
			titleView.setText(titleResId);
			UiUtils.applyHeaderFont(activity, titleView);
			TextView messageView = (TextView)dialog.findViewById(R.id.message);
			messageView.setText(textResId);
			Button okButton = (Button)dialog.findViewById(R.id.button1);
			okButton.setText(buttonResId);
			okButton.setOnClickListener(new DismissClickListener(onDismiss, dialog));
			Button cancelButton = (Button)dialog.findViewById(R.id.button2);
			// GONE hides the second button without leaving empty space for it.
			cancelButton.setVisibility(View.GONE);
			dialog.show();
			
			// Replaces any earlier reference without dismissing that dialog.
			UiUtils.currentDialog = dialog;
		}
		return dialog;
	}
	
	/**
	 * Shows an alert dialog with the specified title and text and two buttons.
	 */
	public static Dialog showTwoButtonDialog(
			Activity activity, 
			int titleResId, 
			int messageResId,
			int okButtonTextResId,
			Runnable onOk,
			int cancelButtonTextResId,
			Runnable onCancel) {
		
		Dialog dialog = null;		
		
		// Built like showAlertDialog, but both buttons stay visible; a null onOk or onCancel just
		// closes the dialog.
		if (!activity.isFinishing()) {
		
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			
			TextView titleView = (TextView)dialog.findViewById(R.id.title);
			titleView.setText(titleResId);
			UiUtils.applyHeaderFont(activity, titleView);
			TextView messageView = (TextView)dialog.findViewById(R.id.message);
			messageView.setText(messageResId);
			Button okButton = (Button)dialog.findViewById(R.id.button1);
			okButton.setText(okButtonTextResId);
			okButton.setOnClickListener(new ActionClickListener(onOk, dialog));
			Button cancelButton = (Button)dialog.findViewById(R.id.button2);
			cancelButton.setText(cancelButtonTextResId);
			cancelButton.setOnClickListener(new CancelClickListener(onCancel, dialog));
			dialog.show();
			
			UiUtils.currentDialog = dialog;
		}
		return dialog;
	}
}
