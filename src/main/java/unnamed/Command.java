/*
 * Base for commands that carry two integer ids, fixed at construction, and act on a CommandTarget
 * through apply.
 */
package unnamed;

public abstract class Command {
	public final int primaryId;
	public final int secondaryId;

	public Command(int primaryId, int secondaryId) {
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}

	public abstract void apply(CommandTarget commandTarget);
}
