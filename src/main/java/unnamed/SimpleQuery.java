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

    /**
     * Float widens to double, and Integer, Short and Byte widen to long. Boolean binds as 1 or 0,
     * and any other type throws IllegalArgumentException.
     */
    public static void bindArg(SQLiteProgram s, int i, Object arg) {
        if (arg == null) {
            s.bindNull(i);
        } else if (arg instanceof byte[]) {
            s.bindBlob(i, (byte[]) arg);
        } else if (arg instanceof Float) {
            s.bindDouble(i, (Float) arg);
        } else if (arg instanceof Double) {
            s.bindDouble(i, (Double) arg);
        } else if (arg instanceof Long) {
            s.bindLong(i, (Long) arg);
        } else if (arg instanceof Integer) {
            s.bindLong(i, (Integer) arg);
        } else if (arg instanceof Short) {
            s.bindLong(i, (Short) arg);
        } else if (arg instanceof Byte) {
            s.bindLong(i, (Byte) arg);
        } else if (arg instanceof String) {
            s.bindString(i, (String) arg);
        } else if (arg instanceof Boolean) {
            s.bindLong(i, ((Boolean) arg) ? 1 : 0);
        } else {
            throw new IllegalArgumentException(
                    "Cannot bind " + arg + " at index " + i + " "
                            + "Supported types: null, byte[], float, double, long, int, short, byte, string"
            );
        }
    }

    /** Binds each argument to its 1-based position. */
    public static void bindAll(SQLiteProgram s, Object[] args) {
        // With null arguments nothing is bound.
        if (args == null) {
            return;
        }
        int i = 0;
        int c = args.length;

        while (i < c) {
            Object arg = args[i];

            // Incremented before binding, so args[0] goes to position 1 and args[2] to position 3.
            i += 1;

            bindArg(s, i, arg);
        }
    }

    @Override
    public String describe() {
        return sql;
    }

    @Override
    public void attach(SQLiteProgram s) {
        bindAll(s, bindArgs);
    }
}
