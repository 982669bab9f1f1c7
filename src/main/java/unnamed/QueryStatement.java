/*
 * Holds SQL text and an argument array filled by one-based bind calls, and binds them all to the
 * SQLiteProgram when attach is called. release does nothing.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

/** A query whose arguments are bound one by one and attached when it runs. */
public final class QueryStatement implements TaskCallback {
    public final String sql;
    public final Object[] args;

    private QueryStatement(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    public static QueryStatement acquire(String sql, int argCount) {
        return new QueryStatement(sql, argCount);
    }

    public void bindNull(int index) {
        // Indices are one-based: index 1 fills args[0], and 0 or anything above argCount throws
        // ArrayIndexOutOfBoundsException.
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    public void release() {
    }

    @Override
    public void attach(SQLiteProgram program) {
        SimpleQuery.bindAll(program, args);
    }

    @Override
    public String describe() {
        return sql;
    }
}
