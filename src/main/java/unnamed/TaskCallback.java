package unnamed;

import android.database.sqlite.SQLiteProgram;

/**
 * Implementations are given an SQLiteProgram through attach and describe themselves as text.
 */
public interface TaskCallback {

	void attach(SQLiteProgram program);

	String describe();
}
