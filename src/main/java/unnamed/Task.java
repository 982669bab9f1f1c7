/*
 * Unit of work with one method, execute, which takes no input and returns nothing.
 */
package unnamed;

public interface Task {
	public void execute();
}
