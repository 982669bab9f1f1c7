package unnamed;

/**
 * Implementations are given a Binding through attach and describe themselves as text.
 */
public interface TaskCallback {

	void attach(Binding binding);

	String describe();
}
