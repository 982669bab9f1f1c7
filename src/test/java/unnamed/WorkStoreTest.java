/*
 * Robolectric tests of the SQLite layer: tag storage through a DAO, binding of each argument type,
 * the rule for when a migration is required, opening a named database with a create callback, and
 * the SQL that stores the identity hash. All databases come from the config helper, which varies
 * only the name, the callback, two flags and the excluded versions. Most tests open an unnamed
 * database and create tables directly through db.db.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkStoreTest {

    /**
     * Only the name, create callback, destructive flag, fourth flag and excluded start versions
     * vary; with no excluded versions the set is null rather than empty.
     */
    private static DatabaseConfig config(String name, Database.Callback callback, boolean destructive,
            boolean disallowDowngrade, Integer... notRequiredFrom) {
        return new DatabaseConfig(RuntimeEnvironment.getApplication(), name, new RunnerFactoryImpl(), null, null,
                true, callback, null, null, false, destructive, disallowDowngrade,
                notRequiredFrom.length == 0 ? null : new HashSet<>(Arrays.asList(notRequiredFrom)));
    }

    private static Database openDb() {
        return new Database(config(null, null, false, false));
    }

    @Test
    public void tagsStoredOnceAndReadBackPerWorkSpec() {
        WorkTagDao dao = new WorkTagDao(openDb());
        dao.insert(new WorkTag("sync", "w1"));
        // A repeated (tag, workSpec) pair is stored once, so w1 ends with two tags, not three.
        dao.insert(new WorkTag("sync", "w1"));
        // The apostrophe checks that a tag containing a quote is stored and read back intact.
        dao.insert(new WorkTag("it's", "w1"));
        dao.insert(new WorkTag("other", "w2"));

        List<String> tags = dao.getTagsForWorkSpec("w1");
        // Sorted because the DAO's row order is not part of what is checked.
        Collections.sort(tags);
        assertEquals(Arrays.asList("it's", "sync"), tags);
        assertEquals(Collections.singletonList("other"), dao.getTagsForWorkSpec("w2"));
        assertTrue(dao.getTagsForWorkSpec(null).isEmpty());
    }

    @Test
    public void insertBindsEachArgumentTypeInOrder() {
        Database db = openDb();
        // Columns without types keep each bound value's storage class, so typeof and hex show
        // exactly what was bound.
        db.db.execSQL("CREATE TABLE t (a, b, c, d, e, f)");
        EntityInserter<Object[]> inserter = new EntityInserter<Object[]>(db) {
            @Override
            public String createQuery() {
                return "INSERT INTO t VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bindInsert(SQLiteStatement statement, Object[] row) {
                SimpleQuery.bindAll(statement, row);
            }
        };
        // One value of each kind: null, a byte array, float, short, String and boolean; the
        // boolean is read back as 1.
        inserter.insert(new Object[]{null, new byte[]{1, 2}, 1.5f, (short) 7, "x", true});

        Cursor c = DbQueries.query(db, new SimpleQuery("SELECT typeof(a), hex(b), c, d, e, f FROM t WHERE d = ? AND e = ?",
                new Object[]{7, "x"}), false);
        assertTrue(c.moveToFirst());
        assertEquals("null", c.getString(0));
        assertEquals("0102", c.getString(1));
        assertEquals(1.5, c.getDouble(2), 0);
        assertEquals(7, c.getLong(3));
        assertEquals("x", c.getString(4));
        assertEquals(1, c.getLong(5));
        c.close();
        // An argument of a type the binder does not handle is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> SimpleQuery.bindArg(db.compileStatement("SELECT ?"), 1, new Object()));
    }

    @Test
    public void migrationRequiredOnlyWhenNotDestructiveAndNotExcluded() {
        DatabaseConfig kept = config(null, null, false, true, 1, 2);
        // Trace with excluded versions {1, 2}: from 3 a migration is required, from 2 it is not; a
        // downgrade from 5 is not required while the fourth flag is set.
        assertTrue(kept.isMigrationRequired(3, 4));
        assertFalse(kept.isMigrationRequired(2, 4));
        assertFalse(kept.isMigrationRequired(5, 4));
        // With both flags clear, the downgrade from 5 to 4 is required; the destructive flag alone
        // makes 3 to 4 not required.
        assertTrue(config(null, null, false, false).isMigrationRequired(5, 4));
        assertFalse(config(null, null, true, false).isMigrationRequired(3, 4));
    }

    @Test
    public void factoryOpensNamedDatabaseAndRunsCreateCallback() {
        String[] created = new String[1];
        Database.Callback callback = new Database.Callback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                created[0] = db.getPath();
            }
        };
        Database db = new Database(config("work.db", callback, false, false));
        // onCreate receives the newly opened database, whose path ends with the given name and
        // matches db.db.
        assertTrue(created[0].endsWith("work.db"));
        assertEquals(created[0], db.db.getPath());
        db.db.close();
    }

    @Test
    public void identityHashSqlStoresQuotedHash() {
        Database db = openDb();
        db.db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY, identity_hash TEXT)");
        db.db.execSQL(RoomMasterQueries.insertIdentityHashSql("old"));
        // The second insert leaves a single row with id 42, and the quote inside the hash is
        // escaped in the generated SQL, so it is stored unchanged.
        db.db.execSQL(RoomMasterQueries.insertIdentityHashSql("a'b"));
        Cursor c = db.db.rawQuery("SELECT id, identity_hash FROM room_master_table", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(42, c.getInt(0));
        assertEquals("a'b", c.getString(1));
        c.close();
    }
}
