/*
 * Holds SQL text with optional positional arguments and binds them to an SQLiteProgram on attach.
 * bindArg picks the bind call by the value's Java type. bindAll walks the array and assigns
 * 1-based indexes.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

/** An immutable SQL query with positional bind arguments. */
public final class SimpleQuery implements TaskCallback {
    /** The SQL query. */
    public final String sql;
    /** Positional arguments. */
    public final Object[] bindArgs;

    public SimpleQuery(String sql) {
        this(sql, null);
    }

    public SimpleQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public static void bindArg(SQLiteProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Boolean binds as the integer 1 or 0.
            program.bindLong(index, ((Boolean) arg) ? 1 : 0);
        } else {
            // Any other type, such as a Character or a Date, throws instead of being converted to
            // a string.
            throw new IllegalArgumentException(
                    "Cannot bind " + arg + " at index " + index + " "
                            + "Supported types: null, byte[], float, double, long, int, short, byte, string"
            );
        }
    }

    /** Binds each argument to its 1-based position. */
    public static void bindAll(SQLiteProgram program, Object[] args) {
        // Null args bind nothing, which is what the one-argument constructor produces.
        if (args == null) {
            return;
        }
        int i = 0;
        int count = args.length;

        while (i < count) {
            Object arg = args[i];

            // Incrementing before the bind makes the index 1-based: args[0] binds at index 1 and
            // args[1] at index 2.
            i += 1;

            bindArg(program, i, arg);
        }
    }

    @Override
    public String describe() {
        return sql;
    }

    @Override
    public void attach(SQLiteProgram program) {
        bindAll(program, bindArgs);
    }
}
