package unnamed;

/**
 * Eagerly built singleton that supports only GeneratedMessageLite subclasses.
 */
public final class ProtoMessageInfoFactory implements MessageInfoFactory {
	public static final ProtoMessageInfoFactory INSTANCE;

	static {
		ProtoMessageInfoFactory mil = new ProtoMessageInfoFactory();
		INSTANCE = mil;
	}

	public static ProtoMessageInfoFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public final boolean isSupported(Class<?> type) {
		return (GeneratedMessageLite.class.isAssignableFrom(type));
	}

	/**
	 * Gets the default instance of the type and asks it to build its message info. Any failure is
	 * rethrown as a RuntimeException that names the type. Unsupported types throw
	 * IllegalArgumentException.
	 */
	@Override
	public final MessageInfo messageInfoFor(Class<?> type) {
		if (!GeneratedMessageLite.class.isAssignableFrom(type)) {
			String s = String.valueOf(type.getName());
			throw new IllegalArgumentException((s.length() != 0) ? "Unsupported message type: ".concat(s) : new String("Unsupported message type: "));
		}
		try {
			Class<? extends GeneratedMessageLite> messageType = type.asSubclass(GeneratedMessageLite.class);
			GeneratedMessageLite defaultInstance = GeneratedMessageLite.getDefaultInstance(messageType);
			return (MessageInfo) defaultInstance.dynamicMethod(GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO, null, null);
		} catch (Exception e) {
			String s = String.valueOf(type.getName());
			throw new RuntimeException((s.length() != 0) ? "Unable to get message info for ".concat(s) : new String("Unable to get message info for "), e);
		}
	}
}
