/*
 * Abstracts opening a writable SQLiteDatabase. A factory builds a Runner from RunnerParams, which
 * bundle a context, a database name and a Database.Callback.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens the SQLite database. */
public interface Runner {
    SQLiteDatabase getWritableDatabase();

    interface RunnerFactory {
        Runner create(RunnerParams params);
    }

    final class RunnerParams {
        public final Context context;
        public final String name;
        public final Database.Callback callback;

        public RunnerParams(Context context, String name, Database.Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }
    }
}
