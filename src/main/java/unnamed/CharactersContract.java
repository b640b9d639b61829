/*
 * Holds the content URI for character rows and the columns used to query them, in the same order
 * as the Characters table.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URI and column projection for characters.
 */
public final class CharactersContract {

	public static final Uri CONTENT_URI = Uri.parse("content://com.gardato.rpgtodo/characters");

	public static final String[] PROJECTION = {
			BaseColumns._ID, 
			"Name",
			"Template", 
			"StrXp", 
			"VitXp", 
			"IntXp", 
			"PerXp", 
			"ChaXp", 
			"TotalXp" };
}
