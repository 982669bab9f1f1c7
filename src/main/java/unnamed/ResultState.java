package unnamed;

/**
 * The final state of a value.
 */
public interface ResultState {
}
