/*
 * Supplies an already-completed filler that writes the key schema to a Bundle as key_schema. The
 * filler is null when the source or its schema is null or empty.
 */
package unnamed;

import android.os.Bundle;

public final class SchemaBundleSupplier implements Provider<Consumer<Bundle>> {
    public final KeySchemaSource schema;

    public SchemaBundleSupplier(KeySchemaSource schema) {
        this.schema = schema;
    }

    @Override
    public final Promise<Consumer<Bundle>> buildBundle() {
        return FutureUtil.immediateFuture(
                schema != null && schema.getSchema() != null
                                && !schema.getSchema().isEmpty()
                        ? (Consumer<Bundle>) bundle -> bundle.putString("key_schema", schema.getSchema())
                        : null);
    }
}
