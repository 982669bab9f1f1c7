package unnamed;

/**
 * A factory for {@link Runner} instances.
 */
public final class RunnerFactoryImpl implements Runner.RunnerFactory {
	@Override
	public Runner create(Runner.RunnerParams options) {
		// Every call builds a new DefaultRunner.
		return new DefaultRunner(options.context, options.name, options.callback);
	}
}
