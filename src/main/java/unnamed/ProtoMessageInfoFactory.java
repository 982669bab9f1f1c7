/*
 * Supplies MessageInfo for generated message classes by asking each class's default instance to
 * build it through dynamicMethod. isSupported and messageInfoFor apply the same assignability
 * check, so a type that passes isSupported is never rejected up front.
 */
package unnamed;

/**
 * Eagerly built singleton that supports only GeneratedMessage subclasses.
 */
public final class ProtoMessageInfoFactory implements MessageInfoFactory {
	public static final ProtoMessageInfoFactory INSTANCE;

	static {
		INSTANCE = new ProtoMessageInfoFactory();
	}

	public static ProtoMessageInfoFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public final boolean isSupported(Class<?> type) {
		return (GeneratedMessage.class.isAssignableFrom(type));
	}

	@Override
	public final MessageInfo messageInfoFor(Class<?> type) {
		if (!GeneratedMessage.class.isAssignableFrom(type)) {
			throw new IllegalArgumentException("Unsupported message type: " + type.getName());
		}
		try {
			Class<? extends GeneratedMessage> messageType = type.asSubclass(GeneratedMessage.class);
			GeneratedMessage defaultInstance = GeneratedMessage.getDefaultInstance(messageType);
			// BUILD_MESSAGE_INFO takes no extra arguments, hence the two nulls; the untyped result
			// is cast to MessageInfo.
			return (MessageInfo) defaultInstance.dynamicMethod(GeneratedMessage.MethodToInvoke.BUILD_MESSAGE_INFO, null, null);
		} catch (Exception e) {
			// Any failure while fetching the default instance or building the info, a failed cast
			// included, is rethrown unchecked with the class name and original cause.
			throw new RuntimeException("Unable to get message info for " + type.getName(), e);
		}
	}
}
