package unnamed;

/**
 * The AdChoices content of a native ad.
 */
public interface AdChoicesContent {
}
