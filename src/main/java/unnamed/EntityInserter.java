/*
 * Inserts one entity per call: subclasses bind its values into an acquired statement, which goes
 * back to release() even when binding or inserting throws.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public abstract class EntityInserter<T> extends DaoBase {
    public EntityInserter(Database database) {
        super(database);
    }

    public abstract void bindInsert(SQLiteStatement statement, T entity);

    public final void insert(T entity) {
        SQLiteStatement statement = acquire();
        try {
            bindInsert(statement, entity);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
