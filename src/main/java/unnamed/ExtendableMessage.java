package unnamed;

/** A generated message that may carry extensions (message sets are such messages). */
public abstract class ExtendableMessage<M extends ExtendableMessage<M, B>, B extends GeneratedMessageBuilder<M, B>>
        extends GeneratedMessage<M, B> {
}
