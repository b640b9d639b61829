package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DataWriter {

	private DateSelectionListener progressListener;
	private int progressBase;

	public final void setProgressListener(DateSelectionListener progressListener, int progressBase) {
		this.progressListener = progressListener;
		this.progressBase = progressBase;
	}

	/**
	 * Inserts each task with its existing rowId as _id and reports progress after each insert. An
	 * empty array reports nothing.
	 */
	public final void insertTasks(ContentResolver resolver, Task[] tasks) {
		for (int i = 0; i < tasks.length; i++) {
			Task task = tasks[i];
			ContentValues values = new ContentValues();
			// Field names differ from column names; for example, deadline goes to CompletedDate
			// and completedDate to DeadlineDate. Keep this mapping in step with XmlDataImporter.
			values.put(BaseColumns._ID, task.rowId);
			values.put("Field4", task.parentId);
			values.put("Title", task.title);
			values.put("CompletedDate", task.deadline);
			values.put("Field2", task.deadlineDay);
			values.put("Notes", task.notes);
			values.put("Priority", task.difficulty.id);
			values.put("Attribute", task.statType.value);
			values.put("DeadlineDate", task.completedDate);
			values.put("Field1", task.completedDay);
			values.put("Field3", task.repetition.days);
			values.put("CharacterID", task.reminderTime);
			values.put("Xp", task.sortIndex);
			values.put("Field5", task.completedInFuture ? 1 : 0);
			Uri uri = resolver.insert(TasksContract.CONTENT_URI, values);
			// Throws if the insert returns no URI or a last segment that is not numeric.
			long newId = Long.parseLong(uri.getLastPathSegment());
			String message = "DataClient.bulkInsertTasks: inserted id=" + newId + ", oldId=" + task.rowId;
			if (progressListener != null) {
				progressListener.onDateSelected(i + 1, tasks.length, progressBase);
			}
		}
	}
}
