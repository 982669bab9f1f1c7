package unnamed;

/**
 * Told when an ad earns money.
 */
public interface OnPaidEventListener {
}
