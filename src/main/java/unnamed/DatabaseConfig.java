package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A class that groups the various database configuration options.
 */
public class DatabaseConfig {
	public final boolean allowDestructiveMigrations;
	public final Database.Callback callback;
	public final Context context;
	public final boolean disallowDowngrade;
	public final boolean allowMainThreadQueries;
	public final boolean multiInstanceInvalidation;
	public final Runner.RunnerFactory openHelperFactory;
	public final Database.MigrationContainer migrationContainer;
	public final String name;
	public final List<Database.Migration> migrations;
	public final Set<Integer> migrationNotRequiredFrom;
	public final Executor queryExecutor;
	public final Executor transactionExecutor;

	public DatabaseConfig(
			Context context,
			String name,
			Runner.RunnerFactory sqliteOpenHelperFactory,
			Database.MigrationContainer migrationContainer,
			List<Database.Migration> migrations,
			boolean allowMainThreadQueries,
			Database.Callback callback,
			Executor queryExecutor,
			Executor transactionExecutor,
			boolean multiInstanceInvalidation,
			boolean allowDestructiveMigrations,
			boolean disallowDowngrade,
			Set<Integer> migrationsNotRequiredFrom) {
		this.openHelperFactory = sqliteOpenHelperFactory;
		this.context = context;
		this.name = name;
		this.migrationContainer = migrationContainer;
		this.migrations = migrations;
		this.allowMainThreadQueries = allowMainThreadQueries;
		this.callback = callback;
		this.queryExecutor = queryExecutor;
		this.transactionExecutor = transactionExecutor;
		this.multiInstanceInvalidation = multiInstanceInvalidation;
		this.allowDestructiveMigrations = allowDestructiveMigrations;
		this.disallowDowngrade = disallowDowngrade;
		this.migrationNotRequiredFrom = migrationsNotRequiredFrom;
	}

	/**
	 * Returns false for a downgrade when downgrades are disallowed. Otherwise returns true only
	 * when destructive migrations are not allowed and fromVersion is not in
	 * migrationNotRequiredFrom; a null set excludes nothing. Example with the set {1, 2}:
	 * fromVersion 3 gives true, fromVersion 2 gives false.
	 */
	public boolean isMigrationRequired(int fromVersion, int toVersion) {
		boolean isDowngrade = fromVersion > toVersion;
		if (isDowngrade && this.disallowDowngrade) {
			return false;
		} else if (!this.allowDestructiveMigrations) {
			Set<Integer> notRequiredFrom = this.migrationNotRequiredFrom;
			return notRequiredFrom == null || !notRequiredFrom.contains(fromVersion);
		} else {
			return false;
		}
	}
}
