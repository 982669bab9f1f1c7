package unnamed;

/** Used when the descriptor-based factory is absent: supports no class. */
public final class FallbackMessageInfoFactory extends CompositeMessageInfoFactory {
}
