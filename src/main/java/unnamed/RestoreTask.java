package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.RequestService;
import com.gardato.rpgtodo.SettingsActivity;

import java.io.File;

/*
 * Function:
 * 
 * The restore process reads the XML saved with the backup operation from disk and restores the data in the database.
 */
public final class RestoreTask extends AsyncTask implements DateSelectionListener
{

	/**
	 * Reference to the activity that initiated the task.
	 */
	private SettingsActivity activity;
	
	/**
	 * The progress dialog that will be shown during the restore operation.
	 */
	private CustomProgressDialog progressDialog;
	
	/**
	 * Indicates why the task has failed, if there was a failure.
	 */
	private int failureCode;
	
	/**
	 * Creates a new RestoreTask.
	 * @param activity The SettingsActivity that initiated the task.
	 */
	public RestoreTask(SettingsActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	/**
	 * Performs the restore operation on a background thread.
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		return performRestore();
	}
	
	/**
	 * Shows a dialog that indicates whether or not the restore was successful.
	 */
	@Override
	protected void onPostExecute(Object output)
	{
		Boolean result = (Boolean) output;
	
		// Dismiss the progress dialog.
		if (progressDialog != null)
			progressDialog.dismiss();

		if (result)
		{
			// Restore completed successfully. Display a dialog box with information about the results.
			UiUtils.showAlertDialog(activity, R.string.backup_restoreSuccessTitle,
					R.string.backup_restoreSuccessMessage, R.string.backup_restoreSuccessButton, null);
		}
		else
		{
			int message;
			
			// failureCode is set on the background thread before it returns false: 1 means a
			// format error, 2 a checksum error, and anything else a read error.
			switch (failureCode)
			{
			case 1:
				message = R.string.backup_restoreFailureMessageFileFormatError;
				break;
			case 2:
				message = R.string.backup_restoreFailureMessageFileChecksumError;
				break;
			default:
				message = R.string.backup_restoreFailureMessageDiskReadError;
				break;
			}
			
			UiUtils.showAlertDialog(activity, R.string.backup_restoreFailureTitle,
					message, R.string.ok, null);
		}
	}
	
	/**
	 * Responds to progress events by updating the progress dialog.
	 */
	@Override
	protected void onProgressUpdate(Object... output)
	{
		// Convert to appropriate data types.
		Integer[] values = (Integer[]) output;
		
		// Update progress dialog if it is initialized.
		if (progressDialog != null)
		{
			progressDialog.setMaxProgress(values[1]);
			progressDialog.setProgress(values[0]);
		}
	}
	
	/**
	 * Does all the work for loading data from the backup file and putting it into the application user database.
	 * @return Indicates whether the data could be successfully loaded or not.
	 */
	private Boolean performRestore()
	{		
		// Check for the existence of a backup file.
		File srcFile = AppUtils.getBackupFile();
		// A missing backup file is reported with the generic read-error message.
		if (!srcFile.exists())
		{
			failureCode = 0;
			return false;
		}
		
		try
		{
			/*
			 * Parse the backup file.
			 */
			XmlDataImporter xmlReader = new XmlDataImporter();
			// The whole file is parsed before any table is deleted. A format or checksum failure
			// therefore leaves the existing data untouched. Step 2 maps parse progress onto 0 to
			// 20.
			xmlReader.setProgressListener(this, 2);
			
			// Parse!
			ImportedData data = xmlReader.parseFile(srcFile);
			
			/*
			 * Erase the character database table.
			 */
			activity.getContentResolver().delete(CharactersContract.CONTENT_URI, null, null);
			
			// Update the progress dialog.
			publishProgress(new Integer[] { 23, 100 });
			
			/*
			 * Insert imported data into the database.
			 */
			DataWriter dataWriter = new DataWriter();
			// onProgress ignores step 0, so character inserts produce no intermediate
			// progress.
			dataWriter.setProgressListener(this, 0);
			ContentResolver resolver = activity.getContentResolver();
			for (Character character : data.characters)
			{
				ContentValues values = new ContentValues();
				// The backed-up id is kept as _id so the CharacterId values of the restored tasks
				// still match their characters.
				values.put("_id", Long.valueOf(character.rowId));
				values.put("Name", character.name);
				values.put("Template", Integer.valueOf(character.template.id));
				values.put("StrXp", Integer.valueOf(character.strength));
				values.put("VitXp", Integer.valueOf(character.vitality));
				values.put("IntXp", Integer.valueOf(character.intelligence));
				values.put("PerXp", Integer.valueOf(character.perseverance));
				values.put("ChaXp", Integer.valueOf(character.charisma));
				// The row is inserted inside this expression. A non-numeric last path segment
				// throws here and ends with failureCode 0.
				String insertMessage = "DataClient.bulkInsertCharacters: inserted id="
						+ Long.parseLong(resolver.insert(CharactersContract.CONTENT_URI, values).getLastPathSegment())
						+ ", oldId=" + character.rowId;
			}
			String charactersMessage = "Inserted Characters: " + data.characters.length;
			
			// Update the progress dialog.
			publishProgress(new Integer[] { 26, 100 });
			
			// Delete the tasks table.
			activity.getContentResolver().delete(TasksContract.CONTENT_URI, null, null);
			
			// Update the progress dialog.
			publishProgress(new Integer[] { 30, 100 });
			
			/*
			 * Add the imported tasks to the database.
			 */
			dataWriter.setProgressListener(this, 1);
			// Step 1, set just above, maps task-insert progress onto 30 to 100.
			dataWriter.insertTasks(activity.getContentResolver(), data.tasks);
			
			String tasksMessage = "Inserted Tasks: " + data.tasks.length;
			
			// Update the cache values.
			RequestService.startEnsureCharacter(activity);
			// Both services start only after both tables have been rewritten.
			RequestService.startRecalculateCharacter(activity);
						
			// Return success to the calling thread.
			return true;
		}
		catch (ChecksumException e)
		{
			// A checksum mismatch gets its own message, separate from format errors.
			failureCode = 2;
			return false; // Non-critical error.
		}
		catch (ImportException e)
		{
			failureCode = 1;
			return false; // Non-critical error.
		}
		catch (Exception ex)
		{
			// Return failure to the calling thread.
			failureCode = 0;
			// Any other failure, including one after the tables were deleted, shows the read-error
			// message.
			return false;
		}
	}
	
	/**
	 * Shows a progress dialog to indicate work is in progress.
	 */
	@Override
	protected void onPreExecute()
	{
		// Create the progress dialog.
		progressDialog = new CustomProgressDialog(activity, R.string.backup_restoreProgressTitle);
		
		// Show it.
		progressDialog.show();
	}

	@Override
	public void onProgress(int progress, int maxProgress, int step)
	{
		// Only steps 2 and 1 report progress; any other step is ignored. For example, step 1 with
		// 5 of 10 gives 30 + 350/10 = 65.
		if (step == 2)
		{
			if (maxProgress <= 0) maxProgress = 1; 
			publishProgress(new Integer[] { 0 + (progress * 20 / maxProgress), 100 });
		}
		else if (step == 1)
		{
			if (maxProgress <= 0) maxProgress = 1; 
			publishProgress(new Integer[] { 30 + (progress * 70 / maxProgress), 100 });
		}
	}
	
}
