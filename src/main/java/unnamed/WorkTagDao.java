/*
 * Stores and reads work tags in the WorkTag table. Inserts run inside a transaction, and lookups
 * return the distinct tags for one work spec id, closing the cursor and releasing the statement
 * afterwards.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WorkTagDao implements WorkTagQueries {
	public final Database database;
	public final EntityInserter<WorkTag> insertionAdapter;

	public WorkTagDao(final Database database) {
		this.database = database;
		this.insertionAdapter = new EntityInserter<WorkTag>(database) {
			@Override
			public String createQuery() {
				// OR IGNORE means a row that would break a constraint is silently dropped instead
				// of throwing.
				return "INSERT OR IGNORE INTO `WorkTag`(`tag`,`work_spec_id`) VALUES (?,?)";
			}

			@Override
			public void bindInsert(SQLiteStatement stmt, WorkTag value) {
				// Null fields are bound as SQL NULL, since bindString cannot take null.
				if (value.tag == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.tag);
				}
				if (value.workSpecId == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.workSpecId);
				}
			}
		};
	}

	@Override
	public void insert(WorkTag tag) {
		this.database.checkAccess();
		this.database.beginTransaction();
		try {
			this.insertionAdapter.insert(tag);
			// Marked successful only if the insert did not throw; endTransaction then commits or
			// rolls back.
			this.database.setTransactionSuccessful();
		} finally {
			this.database.endTransaction();
		}
	}

	@Override
	public List<String> getTagsForWorkSpec(String workSpecId) {
		QueryStatement statement = QueryStatement.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
		if (workSpecId == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, workSpecId);
		}
		this.database.checkAccess();
		Cursor cursor = DbQueries.query(this.database, statement, false);
		try {
			List<String> tags = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				tags.add(cursor.getString(0));
			}
			return tags;
		} finally {
			// The cursor is closed and the statement released even if reading throws.
			cursor.close();
			statement.release();
		}
	}
}
