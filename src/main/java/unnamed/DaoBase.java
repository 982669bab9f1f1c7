/*
 * Base for data-access objects. acquire checks the calling thread and then compiles the subclass's
 * SQL; release closes the statement afterwards.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

/** Compiles the statement a subclass writes in createQuery. */
public abstract class DaoBase {
    public final Database database;

    public DaoBase(Database database) {
        this.database = database;
    }

    public abstract String createQuery();

    public SQLiteStatement acquire() {
        // Runs first, so a main-thread call fails before any SQL is compiled.
        database.checkAccess();
        return database.compileStatement(createQuery());
    }

    public void release(SQLiteStatement statement) {
        statement.close();
    }
}
