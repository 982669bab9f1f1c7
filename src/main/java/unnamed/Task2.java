/*
 * Single no-argument action run through execute.
 */
package unnamed;

public interface Task2 {
    void execute();
}
