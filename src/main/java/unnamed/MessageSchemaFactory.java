/*
 * Chooses how each message class gets a ClassProvider, using the message info from a factory. It
 * picks the lite or full helpers depending on whether the class is a GeneratedMessage.
 * Legacy-syntax messages get an extension schema, while the others get null in its place. By
 * default the factory combines a fixed proto factory with one loaded by reflection.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MessageSchemaFactory implements ClassBinder {

	public static final MessageInfoFactory FALLBACK_FACTORY = new FallbackMessageInfoFactory();

	public final MessageInfoFactory messageInfoFactory;

	public MessageSchemaFactory() {
		this(new CompositeMessageInfoFactory(
				 ProtoMessageInfoFactory.getInstance(), loadMessageInfoFactory()
			 ));
	}

	public MessageSchemaFactory(MessageInfoFactory messageInfoFactory) {
		ProtoUtil.checkNotNullWithMessage(messageInfoFactory, "messageInfoFactory");
		this.messageInfoFactory = messageInfoFactory;
	}

	public static boolean isLegacySyntax(MessageInfo messageInfo) {
		return messageInfo.getSyntax() == SyntaxKind.LEGACY;
	}

	/**
	 * Looks up a descriptor-based factory by class name through reflection and calls its static
	 * getInstance. If the class is not present, or any step throws, the shared fallback factory is
	 * used.
	 */
	public static MessageInfoFactory loadMessageInfoFactory() {
		try {
			Class<?> expectedClass =
				Class.forName("com" + ".google.protobuf.DescriptorMessageInfoFactory");
			Method instanceMethod = expectedClass.getDeclaredMethod("getInstance");
			return (MessageInfoFactory) instanceMethod.invoke(null);
		} catch (Exception e) {
			return FALLBACK_FACTORY;
		}
	}

	@Override
	public final <T> ClassProvider<T> getProvider(Class<T> messageType) {
		SchemaHelpers.checkMessageClass(messageType);
		MessageInfo messageInfo = messageInfoFactory.messageInfoFor(messageType);
		// Messages with a special layout skip field-level schemas and are built from their
		// prototype.
		if (messageInfo.hasSpecialLayout()) {
			if (GeneratedMessage.class.isAssignableFrom(messageType)) {
				return GeneratedMessageSchema.create(
						   SchemaHelpers.liteUnknownFieldSchema(),
						   ExtensionSchemaHolder.getLiteSchema(),
						   messageInfo.getPrototype());
			} else {
				return GeneratedMessageSchema.create(
						   SchemaHelpers.fullUnknownFieldSchema(),
						   ExtensionSchemaHolder.getFullSchema(),
						   messageInfo.getPrototype());
			}
		}
		// GeneratedMessage subclasses use the lite instance factory, the safe field accessor and
		// the lite map schemas; all other classes use the full set and the unsafe accessor.
		if (GeneratedMessage.class.isAssignableFrom(messageType)) {
			if (isLegacySyntax(messageInfo)) {
				return FieldLayoutSchema.create(
						   messageType,
						   messageInfo,
						   InstanceFactories.lite(),
						   FieldAccessor.getSafe(),
						   SchemaHelpers.liteUnknownFieldSchema(),
						   ExtensionSchemaHolder.getLiteSchema(),
						   MapFieldSchemas.lite());
			}
			return FieldLayoutSchema.create(
					   messageType,
					   messageInfo,
					   InstanceFactories.lite(),
					   FieldAccessor.getSafe(),
					   SchemaHelpers.liteUnknownFieldSchema(),
					   null,
					   MapFieldSchemas.lite());
		} else {
			if (isLegacySyntax(messageInfo)) {
				return FieldLayoutSchema.create(
						   messageType,
						   messageInfo,
						   InstanceFactories.full(),
						   FieldAccessor.getUnsafe(),
						   SchemaHelpers.fullUnknownFieldSchema(),
						   ExtensionSchemaHolder.getFullSchema(),
						   MapFieldSchemas.full());
			}
			// Non-legacy full messages use the modern unknown-field schema rather than the full
			// one.
			return FieldLayoutSchema.create(
					   messageType,
					   messageInfo,
					   InstanceFactories.full(),
					   FieldAccessor.getUnsafe(),
					   SchemaHelpers.modernUnknownFieldSchema(),
					   null,
					   MapFieldSchemas.full());
		}
	}
}
