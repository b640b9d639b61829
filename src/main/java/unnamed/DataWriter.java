/*
 * Inserts imported tasks one at a time through the content resolver at the tasks URI, copying each
 * field into its column. An optional listener, set beforehand with setProgressListener, is told
 * after each row how many of the total are done, together with the step value given at setup.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DataWriter {

	private DateSelectionListener progressListener;
	private int progressStep;

	public final void setProgressListener(DateSelectionListener progressListener, int progressStep) {
		this.progressListener = progressListener;
		this.progressStep = progressStep;
	}

	public final void insertTasks(ContentResolver resolver, Task[] tasks) {
		for (int i = 0; i < tasks.length; i++) {
			Task task = tasks[i];
			ContentValues values = new ContentValues();
			// Field names differ from column names; for example, completedDateTime goes to
			// CompletedDate and reminderDateTime to DeadlineDate. Keep this mapping in step with XmlDataImporter.
			values.put(BaseColumns._ID, task.rowId);
			values.put("Field4", task.nextId);
			values.put("Title", task.title);
			values.put("CompletedDate", task.completedDateTime);
			values.put("Field2", task.completedDay);
			values.put("Notes", task.notes);
			values.put("Priority", task.difficulty.id);
			values.put("Attribute", task.statType.value);
			values.put("DeadlineDate", task.reminderDateTime);
			values.put("Field1", task.reminderDay);
			values.put("Field3", task.repetition.days);
			values.put("CharacterID", task.characterId);
			values.put("Xp", task.xp);
			// The boolean is stored as 1 or 0.
			values.put("Field5", task.reminderPending ? 1 : 0);
			Uri uri = resolver.insert(TasksContract.CONTENT_URI, values);
			// The provider returns the new row's URI, and its last segment is parsed as the
			// assigned id; a URI not ending in a number throws NumberFormatException.
			long newId = Long.parseLong(uri.getLastPathSegment());
			String message = "DataClient.bulkInsertTasks: inserted id=" + newId + ", oldId=" + task.rowId;
			if (progressListener != null) {
				// Counts are 1-based: the third of ten tasks reports 3 of 10.
				progressListener.onProgress(i + 1, tasks.length, progressStep);
			}
		}
	}
}
