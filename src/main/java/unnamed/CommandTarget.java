package unnamed;

/** What a Command is applied to. */
public interface CommandTarget {
}
