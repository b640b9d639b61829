/*
 * Content URIs for tasks and the column order used when querying them.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs and column projection for tasks.
 */
public final class TasksContract {

	public static final Uri CONTENT_URI = Uri.parse("content://com.gardato.rpgtodo/tasks");

	/**
	 * The same tasks path under a second, read-only authority, separate from the writable URI.
	 */
	public static final Uri READONLY_CONTENT_URI = Uri.parse("content://com.gardato.rpgtodo.readonly/tasks");
	
	/**
	 * Field1 to Field5 are the spare task columns, which DataWriter fills by name.
	 */
	public static final String[] PROJECTION = new String[] {
			BaseColumns._ID,
			"Field4",
			"Title",
			"CompletedDate",
			"Field2",
			"Notes",
			"Priority",
			"DeadlineDate",
			"Field1",
			"Field5",
			"Field3",
			"Attribute",
			"CharacterID",
			"Xp"
	};
}
