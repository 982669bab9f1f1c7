/*
 * Opens the SQLite file at schema version 1 and forwards database creation to the Database
 * callback. The null CursorFactory argument gives default cursors.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the database file by name; a null name keeps it in memory. */
public final class DefaultRunner extends SQLiteOpenHelper implements Runner {
    public final Database.Callback callback;

    public DefaultRunner(Context context, String name, Database.Callback callback) {
        super(context, name, null, 1);
        this.callback = callback;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The callback may be null; creation then does nothing beyond what SQLite does itself.
        if (callback != null) {
            callback.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
