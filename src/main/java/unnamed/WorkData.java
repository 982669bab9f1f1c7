package unnamed;

/** Input data of a work spec. */
public final class WorkData {
}
