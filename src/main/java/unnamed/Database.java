/*
 * Opens the work database through the configured helper factory and wraps the calls that DAOs and
 * queries need. Construction opens the database writable and makes sure the WorkTag table exists,
 * so later statements can rely on it. checkAccess guards against main-thread use, and the
 * transaction methods pass straight through to SQLiteDatabase.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Looper;

/**
 * Holds the open work database. Opening it creates the WorkTag table when missing.
 */
public class Database {
    /** Told when the database file is first created. */
    public abstract static class Callback {
        public void onCreate(SQLiteDatabase db) {
        }
    }

    public static class MigrationContainer {
    }

    public abstract static class Migration {
    }

    public final SQLiteDatabase db;
    public final boolean allowMainThreadQueries;

    /** A null config name opens an in-memory database. */
    public Database(DatabaseConfig config) {
        this.db = config.openHelperFactory
                .create(new Runner.RunnerParams(config.context, config.name, config.callback))
                .getWritableDatabase();
        // IF NOT EXISTS lets this statement run on every open, and the composite key allows a
        // given tag only once per work spec.
        this.db.execSQL("CREATE TABLE IF NOT EXISTS `WorkTag` (`tag` TEXT NOT NULL, "
                + "`work_spec_id` TEXT NOT NULL, PRIMARY KEY(`tag`, `work_spec_id`))");
        this.allowMainThreadQueries = config.allowMainThreadQueries;
    }

    /** Throws on the main thread unless main-thread queries are allowed. */
    public void checkAccess() {
        // Compares the current thread with the main looper's thread, so every thread except the
        // main one passes.
        if (!allowMainThreadQueries && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread");
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return db.compileStatement(sql);
    }
}
