/*
 * Shared cache that builds a ClassProvider per message class once and reuses it.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class SchemaRegistry {

	public final ClassBinder schemaFactory;

	public final ConcurrentMap<Class<?>, ClassProvider<?>> schemas =
		new ConcurrentHashMap<>();

	public static final SchemaRegistry DEFAULT = new SchemaRegistry();

	public static SchemaRegistry getInstance() {
		return DEFAULT;
	}

	public SchemaRegistry() {
		this.schemaFactory = new MessageSchemaFactory();
	}

	public final <T> ClassProvider<T> schemaFor(Class<T> messageType) {
		ProtoUtil.checkNotNullWithMessage(messageType, "messageType");
		ClassProvider<T> schema = (ClassProvider<T>) schemas.get(messageType);
		if (schema != null) {
			return schema;
		}

		schema = schemaFactory.getProvider(messageType);
		ProtoUtil.checkNotNullWithMessage(messageType, "messageType");
		ProtoUtil.checkNotNullWithMessage(schema, "schema");
		// Two threads can both build a provider for the same class. putIfAbsent keeps the first
		// one stored, and every caller returns that stored instance.
		ClassProvider<T> previous =
			(ClassProvider<T>) schemas.putIfAbsent(messageType,
												   schema);
		return previous != null ? previous : schema;
	}
}
