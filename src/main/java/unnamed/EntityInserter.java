package unnamed;

public abstract class EntityInserter<T> extends DaoBase {
    public EntityInserter(ComponentHost componentHost) {
        super(componentHost);
    }

    public abstract void bindInsert(SqlStatement statement, T t);

    /**
     * The statement is released even when binding or executing throws.
     */
    public final void insert(T t) {
        SqlStatement statement = acquire();
        try {
            bindInsert(statement, t);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
