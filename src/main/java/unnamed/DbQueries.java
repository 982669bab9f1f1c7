/*
 * Runs a query described by a TaskCallback, which binds its arguments to the compiled program
 * before the cursor is built.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

public final class DbQueries {
    private DbQueries() {
    }

    /** Runs the query with its arguments attached to the compiled program. */
    public static Cursor query(Database db, TaskCallback query, boolean maybeCopy) {
        // The selection arguments and edit table are null, so all bound values come from attach.
        return db.db.rawQueryWithFactory((database, driver, editTable, program) -> {
            query.attach(program);
            return new SQLiteCursor(driver, editTable, program);
        }, query.describe(), null, null);
    }
}
