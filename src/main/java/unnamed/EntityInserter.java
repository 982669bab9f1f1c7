package unnamed;

import android.database.sqlite.SQLiteStatement;

public abstract class EntityInserter<T> extends DaoBase {
    public EntityInserter(Database componentHost) {
        super(componentHost);
    }

    public abstract void bindInsert(SQLiteStatement statement, T t);

    /**
     * The statement is released even when binding or executing throws.
     */
    public final void insert(T t) {
        SQLiteStatement statement = acquire();
        try {
            bindInsert(statement, t);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
