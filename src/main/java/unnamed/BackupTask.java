package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import com.gardato.rpgtodo.R;
import com.gardato.rpgtodo.SettingsActivity;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Function:
 * 
 * Backup reads all data from the character and task database tables and writes it to an XML file that looks
 * like this:
 * 
 * <TaskHammerData>
 *   <Characters>
 *       <Character> ID, Name, Template, StrengthXp, VitalityXp, IntelligenceXp, PerseveranceXp, CharismaXp, TotalXp
 *   </Characters>
 *   <Tasks>
 *       <Task> ID, Title, CharacterId, CompletedDateTime, ReminderDateTime, NextId, Notes, Xp, Attribute,
 *       Priority, Repetition
 *   </Tasks>
 * </TaskHammerData>
 */
public final class BackupTask extends AsyncTask implements DateSelectionListener
{

	/**
	 * Reference to the activity that initiated the task.
	 */
	private SettingsActivity activity;
	
	/**
	 * The progress dialog that will be shown during the backup operation.
	 */
	private CustomProgressDialog progressDialog;
	
	/**
	 * Creates a new BackupTask.
	 * @param activity The SettingsActivity that initiated the task.
	 */
	public BackupTask(SettingsActivity activity)
	{
		super();
		
		this.activity = activity;
	}
	
	/**
	 * Performs the backup operation on a background thread.
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		// The result is always a Boolean, because performBackup returns only true or false.
		// onPostExecute casts and unboxes it without a null check.
		return performBackup();
	}
	
	/**
	 * Shows a dialog that indicates whether or not the backup was successful.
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
			// Backup completed successfully. Display a dialog box with information about the results.
			UiUtils.showAlertDialog(activity, R.string.backup_backupSuccessTitle,
					R.string.backup_backupSuccessMessage, R.string.backup_backupSuccessButton, null);
		}
		else
		{
			UiUtils.showAlertDialog(activity, R.string.backup_backupFailureTitle,
					R.string.backup_backupFailureMessageDiskWriteError, R.string.ok, null);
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
			// values[1] is the maximum and values[0] the current progress, matching the {
			// progress, max } arrays this class publishes.
			progressDialog.setMaxProgress(values[1]);
			progressDialog.setProgress(values[0]);
		}
	}
	
	/**
	 * Does all the work for reading data from the database and writing it to the backup file.
	 * @return Indicates whether the data could be successfully written or not.
	 */
	private Boolean performBackup()
	{
		// Create data object to store read data.
		ImportedData readData = new ImportedData();
		
		// Prime some variables.
		ContentResolver resolver = activity.getContentResolver();
		
		/*
		 * 
		 * Read characters from database.
		 * 
		 */
		
		Cursor cursor = resolver.query(
				CharactersContract.CONTENT_URI,
				CharactersContract.PROJECTION,
				null,
				null,
				"_id");
		
		// Prime the array in the object.
		readData.characters = new Character[cursor.getCount()];
		
		// Iterate through the result set.
		int count = 0;
		// Moves to before the first row, so the first moveToNext lands on row 0. The array was
		// sized by getCount, so count stays within bounds.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext())
		{
			// Add the character to the array.
			readData.characters[count] = AppUtils.characterFromCursor(cursor);
			
			// Increment count.
			++count;
		}
		
		// Cleanup cursor resource.
		cursor.close();
		
		// Update the dialog.
		publishProgress(new Integer[] { 10, 100 });
		
		/*
		 * Read tasks from database.
		 */
		
		cursor = resolver.query(
				TasksContract.CONTENT_URI,
				TasksContract.PROJECTION,
				null,
				null,
				"_id");
		
		// Iterate through the tasks.
		readData.tasks = AppUtils.readAllTasks(cursor);
		
		// Cleanup cursor resource.
		cursor.close();
		
		// Update the dialog.
		publishProgress(new Integer[] { 20, 100 });
		
		// Every exception in this block ends here and becomes a false return, including the ones
		// the inner catches rethrow. This block never throws out of doInBackground.
		try
		{
			/*
			 * Write to file as an XML document.
			 */
			XmlDataImporter progressReporter = new XmlDataImporter();
			// The reporter is registered with step 0. Reports through onProgress fill the 20 to
			// 100 range of the dialog.
			progressReporter.setProgressListener(this, 0);
			
			File destFile = AppUtils.getBackupFile();
			
			try
			{
				Document document = AppUtils.newDocument();
				Element root = AppUtils.appendElement(document, document, "TaskHammerData");
				progressReporter.reportProgress(1, 100);
				
				// Write the characters.
				Element charactersElement = AppUtils.appendElement(document, root, "Characters");
				for (Character character : readData.characters)
				{
					Element characterElement = AppUtils.appendElement(document, charactersElement, "Character");
					AppUtils.createLongAttribute(document, characterElement, "ID", character.rowId);
					AppUtils.createAttribute(document, characterElement, "Name", character.name);
					// Needs a non-null template. A failure here is wrapped at the inner catch and
					// reported as a failed backup.
					AppUtils.createIntAttribute(document, characterElement, "Template", character.template.id);
					AppUtils.createIntAttribute(document, characterElement, "StrengthXp", character.strength);
					AppUtils.createIntAttribute(document, characterElement, "VitalityXp", character.vitality);
					AppUtils.createIntAttribute(document, characterElement, "IntelligenceXp", character.intelligence);
					AppUtils.createIntAttribute(document, characterElement, "PerseveranceXp", character.perseverance);
					AppUtils.createIntAttribute(document, characterElement, "CharismaXp", character.charisma);
					AppUtils.createIntAttribute(document, characterElement, "TotalXp", character.total);
					// Each element gets its checksum only after all of its children are appended:
					// first each record, then each list, and finally the root.
					AppUtils.createHashAttribute(document, characterElement);
				}
				AppUtils.createHashAttribute(document, charactersElement);
				progressReporter.reportProgress(2, 100);
				
				// Write the tasks.
				Element tasksElement = AppUtils.appendElement(document, root, "Tasks");
				for (Task task : readData.tasks)
				{
					Element taskElement = AppUtils.appendElement(document, tasksElement, "Task");
					AppUtils.createLongAttribute(document, taskElement, "ID", task.rowId);
					AppUtils.createAttribute(document, taskElement, "Title", task.title);
					AppUtils.createLongAttribute(document, taskElement, "CharacterId", task.characterId);
					AppUtils.createLongAttribute(document, taskElement, "CompletedDateTime", task.completedDateTime);
					AppUtils.createLongAttribute(document, taskElement, "ReminderDateTime", task.reminderDateTime);
					AppUtils.createLongAttribute(document, taskElement, "NextId", task.nextId);
					AppUtils.createAttribute(document, taskElement, "Notes", task.notes);
					AppUtils.createIntAttribute(document, taskElement, "Xp", task.xp);
					// Needs non-null attribute, priority and repetition. A failure here also ends
					// in a false result.
					AppUtils.createIntAttribute(document, taskElement, "Attribute", task.statType.value);
					AppUtils.createIntAttribute(document, taskElement, "Priority", task.difficulty.id);
					AppUtils.createIntAttribute(document, taskElement, "Repetition", task.repetition.days);
					AppUtils.createHashAttribute(document, taskElement);
				}
				AppUtils.createHashAttribute(document, tasksElement);
				// The root checksum is appended after both lists and their checksums are complete.
				AppUtils.createHashAttribute(document, root);
				progressReporter.reportProgress(20, 100);
				
				// Write the document to the backup file.
				AppUtils.saveEncryptedXml(document, destFile);
				progressReporter.reportProgress(100, 100);
			}
			catch (DataException e)
			{
				// Build and write errors are rewrapped, but the outer catch handles them like any
				// other error.
				throw new ImportException(e);
			}
			catch (WrappedException e)
			{
				throw new ImportException(e);
			}
			catch (Exception e)
			{
				// Any other failure, such as a null field above, is wrapped here and also turns
				// into false.
				throw new IOException(e);
			}
		}
		catch (Exception ex)
		{
			// Return failure to the calling thread.
			return false;
		}
		
		// Update dialog.
		publishProgress(new Integer[] { 100, 100 });
		
		// Return success to the calling thread.
		return true;
	}
	
	/**
	 * Shows a progress dialog to indicate work is in progress.
	 */
	@Override
	protected void onPreExecute()
	{
		// Create the progress dialog.
		progressDialog = new CustomProgressDialog(activity, R.string.backup_backupProgressTitle);
		
		// Show it.
		progressDialog.show();
	}

	@Override
	public void onProgress(int progress, int maxProgress, int step)
	{
		// Keeps the division below from dividing by zero when no total is known.
		if (maxProgress <= 0) maxProgress = 1; 
		// Maps progress/maxProgress onto 20 to 100 using integer division. For example, 50 of 100
		// gives 20 + 4000/100 = 60, and 1 of 100 gives 20.
		publishProgress(new Integer[] { 20 + (progress * 80 / maxProgress), 100 });
	}
	
}
