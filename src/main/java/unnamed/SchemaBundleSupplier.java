package unnamed;

import android.os.Bundle;

public final class SchemaBundleSupplier implements Provider<ValueCallback2<Bundle>> {
    public final SchemaSource schema;

    public SchemaBundleSupplier(SchemaSource schema) {
        this.schema = schema;
    }

    @Override
    public final Task3<ValueCallback2<Bundle>> buildBundle() {
        // A null schema, null string or empty string gives a null filler rather than one that
        // writes an empty key_schema.
        return FutureUtils.immediateFuture(
                schema != null && schema.getSchema() != null
                                && !schema.getSchema().isEmpty()
                        ? (ValueCallback2<Bundle>) bundle -> bundle.putString("key_schema", schema.getSchema())
                        : null);
    }
}
