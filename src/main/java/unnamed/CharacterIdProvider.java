/*
 * Reads the selected character id from the app's private shared preferences, keeping only the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Provides the current character Id. */
public final class CharacterIdProvider {
    public Context context;
    
    public static CharacterIdProvider obtain(Context c) {
        return new CharacterIdProvider(c.getApplicationContext());
    }
    
    private CharacterIdProvider(Context c) {
        this.context = c;
    }
    public final long getCurrentCharacterId() {
        SharedPreferences prefs = this.context.
                getSharedPreferences("taskhammer.pref", Context.MODE_PRIVATE);
        // Returns -1 when no character id has been stored yet.
        return prefs.getLong("CurrentCharacterId", -1);
    }
}
