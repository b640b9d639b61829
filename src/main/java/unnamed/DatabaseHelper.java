/*
 * Creates and versions the SQLite file that holds characters and tasks. onCreate goes through
 * onUpgrade from version 0, so a new install and an older schema share one switch whose cases fall
 * through. Both tables and the completion-date index are built in the case 1 block. Each table
 * carries ten spare TEXT columns named Field1 to Field10.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardato.rpgtodo.data.DataProvider;

public final class DatabaseHelper 
		extends SQLiteOpenHelper {

	public DatabaseHelper(DataProvider provider, Context context) {
		// Schema version 2; SQLiteOpenHelper calls onUpgrade with the stored version whenever that
		// version is lower.
		super(context, "rpgtodo.db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, 2);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Case 0 has no break, so it falls into case 1; case 2, the current version, does nothing.
		switch (oldVersion) {
        	case 0:

        	case 1:
        		db.execSQL("CREATE TABLE Characters ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "Name TEXT, "
        				+ "Template TEXT, "
        				+ "StrXp INTEGER, "
        				+ "VitXp INTEGER, "
        				+ "IntXp INTEGER, "
        				+ "PerXp INTEGER, "
        				+ "ChaXp INTEGER, "
        				+ "TotalXp INTEGER, "
	        			+ "Field1 TEXT, "
	        			+ "Field2 TEXT, "
	        			+ "Field3 TEXT, "
	        			+ "Field4 TEXT, "
	        			+ "Field5 TEXT, "
	        			+ "Field6 TEXT, "
	        			+ "Field7 TEXT, "
	        			+ "Field8 TEXT, "
	        			+ "Field9 TEXT, "
	        			+ "Field10 TEXT"
	        			+ ");");
        		// Tasks use the spare columns: DataWriter fills Field1 to Field5 with reminder
        		// day, completed day, repetition, next id and the reminder-pending flag.
        		db.execSQL("CREATE TABLE Tasks ("
        				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        				+ "Title TEXT, "
        				+ "CompletedDate INTEGER, "
        				+ "Notes TEXT, "
        				+ "Priority INTEGER, "
        				+ "DeadlineDate INTEGER, "
        				+ "Attribute INTEGER, "
        				+ "CharacterID INTEGER, "
        				+ "Xp INTEGER, "
	        			+ "Field1 TEXT, "
	        			+ "Field2 TEXT, "
	        			+ "Field3 TEXT, "
	        			+ "Field4 TEXT, "
	        			+ "Field5 TEXT, "
	        			+ "Field6 TEXT, "
	        			+ "Field7 TEXT, "
	        			+ "Field8 TEXT, "
	        			+ "Field9 TEXT, "
	        			+ "Field10 TEXT"
	        			+ ");");
        		// execSQL runs a single statement only, so the index is created separately
        		db.execSQL("CREATE INDEX IF NOT EXISTS Tasks_SpeedUp1 ON Tasks ("
	        			+ "CompletedDate);");
        		
        		// Stops here so the case 2 label is not reached.
        		break;
        	
        	case 2:

        }
	}
}
