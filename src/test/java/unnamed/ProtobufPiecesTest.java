/*
 * Exercises the protobuf runtime pieces of this package one at a time: byte blobs, string and
 * double lists, lazy fields, extension and schema lookup, builders, unknown field sets and the
 * sorted array map. Two small messages written here serve the tests: Plain, an ordinary message,
 * and SetMessage, an extendable one whose info reports a special layout. Their dynamicMethod
 * answers the runtime's numbered requests, and each registers its default instance in a static
 * block so the schema registry and the info factory can find it by class.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.UninitializedMessageException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ProtobufPiecesTest {

    /**
     * Builds a MessageInfo reporting the given layout flag and prototype with legacy syntax; both
     * messages return it for request 3.
     */
    static MessageInfo info(boolean specialLayout, ProtoStream prototype) {
        return new MessageInfo() {
            public boolean hasSpecialLayout() { return specialLayout; }
            public ProtoStream getPrototype() { return prototype; }
            public int getSyntax() { return SyntaxKind.LEGACY; }
        };
    }

    /** An ordinary message: every field it parses is kept as unknown. */
    public static final class Plain extends GeneratedMessage<Plain, Plain.Builder> {
        static final Plain DEFAULT = new Plain();
        static { registerDefaultInstance(Plain.class, DEFAULT); }
        /**
         * The memoized initialization state, read through request 1 and written through request 2;
         * it starts at 2, and the tests show a build leaves it at 1 while 0 makes build throw.
         */
        byte memo = 2;

        @Override
        public Object dynamicMethod(int op, Object a, Object b) {
            // Request 1 reads memo, 2 sets it to 1 when a is non-null and to 0 otherwise, 3 gives
            // the info, 4 a new instance, 5 a new builder; any other code yields the default
            // instance.
            switch (op) {
                case 1: return memo;
                case 2: memo = (byte) (a != null ? 1 : 0); return null;
                case 3: return info(false, DEFAULT);
                case 4: return new Plain();
                case 5: return new Builder();
                default: return DEFAULT;
            }
        }

        public static final class Builder extends GeneratedMessageBuilder<Plain, Builder> {
            Builder() { super(DEFAULT); }
        }
    }

    /** A message set: special layout, extendable. */
    public static final class SetMessage extends ExtendableMessage<SetMessage, SetMessage.Builder> {
        static final SetMessage DEFAULT = new SetMessage();
        static { registerDefaultInstance(SetMessage.class, DEFAULT); }

        @Override
        public Object dynamicMethod(int op, Object a, Object b) {
            switch (op) {
                case 3: return info(true, DEFAULT);
                case 4: return new SetMessage();
                case 5: return new Builder();
                default: return DEFAULT;
            }
        }

        public static final class Builder extends GeneratedMessageBuilder<SetMessage, Builder> {
            Builder() { super(DEFAULT); }
        }
    }

    static final class Holder {
        /**
         * Read and written by raw field offset in listFieldAccessorMergesFreezesAndThaws.
         */
        ProtoList<Double> list;
    }

    /**
     * Parses the whole array into a fresh builder and builds, so every field of the result is kept
     * as unknown.
     */
    private static Plain parse(byte[] data) throws Exception {
        Plain.Builder builder = new Plain.Builder();
        builder.mergeFromBytes(data, 0, data.length);
        return builder.build();
    }

    @Test
    public void byteStringViewsHashesAndChecksUtf8() {
        byte[] bytes = {10, 20, 30, 40};
        ByteArrayBlob blob = new ByteArrayBlob(bytes);
        // substring(1, 3) covers indexes 1 and 2, and must equal and hash like a blob built from
        // those two bytes alone.
        Blob sub = blob.substring(1, 3);
        assertArrayEquals(new byte[] {20, 30}, sub.toByteArray());
        ByteArrayBlob same = new ByteArrayBlob(new byte[] {20, 30});
        assertTrue(same.equals(sub) && sub.equals(same));
        assertEquals(same.hashCode(), sub.hashCode());
        // partialHash over offset 1 and length 2 must match updateHash run over the same range of
        // the backing array.
        assertEquals(ProtoUtil.updateHash(7, bytes, 1, 2), blob.partialHash(7, 1, 2));
        // An empty range gives the shared EMPTY blob; a range past the four bytes throws.
        assertSame(Blob.EMPTY, blob.substring(2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> blob.substring(3, 5));
        assertFalse(new ByteArrayBlob(new byte[] {(byte) 0xC0, (byte) 0x80}).isValidUtf8());
        assertEquals("hé", new ByteArrayBlob("hé".getBytes(UTF_8)).toString(UTF_8));
    }

    @Test
    public void stringListDecodesCachesAndGivesReadOnlyView() {
        DecodingStringList list = new DecodingStringList();
        list.add("a");
        // Strings and raw UTF-8 bytes share one list; get decodes bytes on demand.
        list.addBytes(new ByteArrayBlob("é".getBytes(UTF_8)));
        list.addBytes(new ByteArrayBlob(new byte[] {(byte) 0xC0}));
        assertEquals("é", list.get(1));
        // After get, the decoded string replaces the bytes, so getRaw returns it; bytes that are
        // not valid UTF-8 stay raw even after get.
        assertEquals("é", list.getRaw(1));
        list.get(2);
        assertTrue(list.getRaw(2) instanceof Blob);

        // The read-only view forwards reads but rejects adds and removal through its iterator.
        UnmodifiableProtobufList view = (UnmodifiableProtobufList) list.asUnmodifiable();
        assertEquals("é", view.get(1));
        assertThrows(UnsupportedOperationException.class, () -> view.addBytes(Blob.EMPTY));
        Iterator<String> it = view.iterator();
        assertEquals("a", it.next());
        assertThrows(UnsupportedOperationException.class, it::remove);

        // Once frozen, the list serves as its own read-only view and rejects adds, as does the
        // shared EMPTY list.
        list.makeImmutable();
        assertSame(list, list.asUnmodifiable());
        assertThrows(UnsupportedOperationException.class, () -> list.add("b"));
        assertThrows(UnsupportedOperationException.class, () -> DecodingStringList.EMPTY.add("x"));
    }

    @Test
    public void doubleListAddsRemovesCopiesAndFreezes() {
        DoubleArrayList list = new DoubleArrayList();
        list.addDouble(1.5);
        list.add(0, 0.5);
        // Order after the adds is 0.5, 1.5, 2.5, 3.5; removing index 1 returns 1.5 and moves 3.5
        // to index 2.
        list.addAll(Arrays.asList(2.5, 3.5));
        assertEquals(Arrays.asList(0.5, 1.5, 2.5, 3.5), list);
        assertEquals(1.5, list.remove(1));
        assertEquals(2, list.indexOf(3.5));
        // The copy has its own storage: it stays mutable after the original is frozen, and adding
        // to it leaves the original at three elements.
        ProtoList<Double> copy = list.mutableCopyWithCapacity(10);
        assertEquals(new DoubleArrayList(new double[] {0.5, 2.5, 3.5}, 3), copy);
        list.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> list.addDouble(4));
        copy.add(4.5);
        assertEquals(3, list.size());
    }

    @Test
    public void lazyFieldSerializesItsValue() throws Exception {
        Plain message = parse(new byte[] {8, 5});
        LazyField field = new LazyField();
        // An empty lazy field serializes to nothing, so its size is 0.
        assertEquals(0, field.getSerializedSize());
        field.replaceValue(message);
        // After replaceValue the bytes come from serializing the held message, which reproduces
        // the two parsed bytes.
        assertEquals(new ByteArrayBlob(new byte[] {8, 5}), field.getBytesValue());
        assertEquals(2, field.getSerializedSize());
        assertSame(message, field.ensureValue(Plain.DEFAULT));
        assertEquals(new LazyField(), new LazyField());
    }

    @Test
    public void lazyFieldsHoldingEqualMessagesAreEqual() throws Exception {
        LazyField field = new LazyField();
        field.replaceValue(parse(new byte[] {8, 5}));
        LazyField other = new LazyField();
        other.replaceValue(parse(new byte[] {8, 5}));
        // Equality compares the held messages' contents, not identity; messages parsed from the
        // same bytes also hash alike.
        assertEquals(field, other);
        assertEquals(parse(new byte[] {8, 5}).hashCode(), parse(new byte[] {8, 5}).hashCode());
        other.replaceValue(parse(new byte[] {8, 6}));
        assertNotEquals(field, other);
        LazyField empty = new LazyField();
        // A field holding a message parsed from no bytes equals an empty field.
        empty.replaceValue(parse(new byte[0]));
        assertEquals(new LazyField(), empty);
    }

    @Test
    public void extensionLookupAndSchemaChoice() {
        assertSame(ExtensionRegistry.getEmptyInstance(), ExtensionRegistry.getEmptyInstance());
        assertNull(ExtensionRegistry.getEmptyInstance().findExtension(Plain.DEFAULT, 1));
        assertSame(ExtensionRegistry.getGeneratedInstance(), ExtensionRegistry.getGeneratedInstance());
        // Only the extendable SetMessage reports extensions, and asking for the full schema
        // throws.
        assertTrue(ExtensionSchemaHolder.getLiteSchema().hasExtensions(SetMessage.DEFAULT));
        assertFalse(ExtensionSchemaHolder.getLiteSchema().hasExtensions(Plain.DEFAULT));
        assertThrows(IllegalStateException.class, ExtensionSchemaHolder::getFullSchema);
    }

    @Test
    public void listFieldAccessorMergesFreezesAndThaws() throws Exception {
        Holder outer = new Holder();
        Holder inner = new Holder();
        DoubleArrayList frozen = new DoubleArrayList();
        frozen.addDouble(1);
        frozen.makeImmutable();
        outer.list = frozen;
        inner.list = new DoubleArrayList();
        inner.list.add(2.0);
        long offset = UnsafeAccess.objectFieldOffset(Holder.class.getDeclaredField("list"));
        FieldAccessor accessor = FieldAccessor.getSafe();

        // Merging into a frozen list cannot change it, so outer gets a new list holding both
        // lists' elements.
        accessor.mergeField(outer, inner, offset);
        assertEquals(Arrays.asList(1.0, 2.0), outer.list);
        assertNotSame(frozen, outer.list);
        accessor.makeImmutable(outer, offset);
        assertFalse(outer.list.isMutable());
        // getList on a frozen list puts a mutable copy in the field and returns that same copy.
        List<Double> thawed = accessor.getList(outer, offset);
        assertTrue(outer.list.isMutable());
        assertSame(thawed, outer.list);
    }

    @Test
    public void builderParsesAtOffsetCopiesOnWriteAndChecksInitialization() throws Exception {
        // Only the five bytes from offset 1 are merged; the leading 99 is never read.
        byte[] data = {99, 8, 5, 18, 1, 'x'};
        Plain.Builder builder = new Plain.Builder();
        builder.mergeFromBytes(data, 1, 5);
        Plain built = builder.build();
        // Those five bytes give two unknown fields, and the build moves memo from 2 to 1.
        assertEquals(2, built.unknownFields.count);
        assertEquals(1, built.memo);

        // Merging bytes 1 and 2 again must not touch the message already built, which keeps two
        // fields, so the builder copies before it writes.
        builder.mergeFromBytesWithRegistry(data, 1, 2, ExtensionRegistry.getEmptyInstance());
        assertEquals(2, built.unknownFields.count);
        // The builder now holds the first two fields followed by the repeated first one, in merge
        // order, and a clone keeps all three.
        assertArrayEquals(new byte[] {8, 5, 18, 1, 'x', 8, 5}, builder.buildPartial().toByteString().toByteArray());
        assertEquals(3, builder.clone().build().unknownFields.count);

        Plain.Builder failing = new Plain.Builder();
        // A memo of 0 reads as not initialized, so build throws instead of returning.
        failing.message.memo = 0;
        assertThrows(UninitializedMessageException.class, failing::build);
    }

    @Test
    public void messageSetSchemaKeepsItemsAsUnknownFields() throws Exception {
        ClassProvider<SetMessage> schema = SchemaRegistry.getInstance().schemaFor(SetMessage.class);
        byte[] data = {11, 16, 5, 26, 2, 'a', 'b', 12, 8, 1};
        SetMessage message = schema.newInstance();
        schema.mergeFromBytes(message, data, 0, data.length, new DecodeContext(ExtensionRegistry.getEmptyInstance()));
        // The single message-set item becomes one unknown length-delimited field numbered by its
        // type id, as the tag check shows.
        assertEquals(1, message.unknownFields.count);
        assertEquals(5 << 3 | 2, message.unknownFields.tags[0]);
        assertEquals(new ByteArrayBlob(new byte[] {'a', 'b'}), message.unknownFields.values[0]);
        // Size 4: tag 5 << 3 | 2 = 42 fits in one varint byte, the length 2 in another, plus the
        // two payload bytes.
        assertEquals(4, schema.getSerializedSize(message));

        SetMessage copy = schema.newInstance();
        // A merged copy equals and hashes like its source, and after markImmutable its unknown
        // fields reject writes.
        schema.mergeInto(copy, message);
        assertTrue(schema.equalsMessage(copy, message));
        assertEquals(schema.computeHashCode(message), schema.computeHashCode(copy));
        assertTrue(schema.isInitialized(copy));
        schema.markImmutable(copy);
        assertThrows(UnsupportedOperationException.class, () -> copy.unknownFields.storeField(8, 1L));
    }

    @Test
    public void schemaIsChosenAndCachedPerClass() {
        SchemaRegistry registry = SchemaRegistry.getInstance();
        // The registry returns the same schema object for a class on every call; the layout flag
        // decides which kind.
        assertSame(registry.schemaFor(Plain.class), registry.schemaFor(Plain.class));
        assertTrue(registry.schemaFor(Plain.class) instanceof FieldLayoutSchema);
        assertTrue(registry.schemaFor(SetMessage.class) instanceof GeneratedMessageSchema);
        assertThrows(IllegalArgumentException.class, () -> registry.schemaFor(String.class));
    }

    @Test
    public void messageInfoComesFromTheDefaultInstance() {
        ProtoMessageInfoFactory factory = ProtoMessageInfoFactory.getInstance();
        // Info comes from the registered default instance, so a class without one, such as String,
        // is unsupported and throws.
        assertTrue(factory.isSupported(Plain.class));
        assertFalse(factory.isSupported(String.class));
        assertTrue(factory.messageInfoFor(SetMessage.class).hasSpecialLayout());
        assertSame(Plain.DEFAULT, factory.messageInfoFor(Plain.class).getPrototype());
        assertThrows(IllegalArgumentException.class, () -> factory.messageInfoFor(String.class));
    }

    @Test
    public void runtimeHelpersHashCheckAndMerge() throws Exception {
        // 1955 matches seeding the hash with the length 2 and folding each byte as h*31+b:
        // 2*31+1=63, then 63*31+2=1955; the empty array gives 1.
        assertEquals(1955, ProtoUtil.hashBytes(new byte[] {1, 2}));
        assertEquals(1, ProtoUtil.hashBytes(new byte[0]));
        // A three-byte sequence that is not valid UTF-8 fails, while an encoded "é" passes.
        assertFalse(ProtoUtil.isValidUtf8(new byte[] {(byte) 0xED, (byte) 0xA0, (byte) 0x80}));
        assertTrue(ProtoUtil.isValidUtf8("é".getBytes(UTF_8)));
        assertEquals("x", assertThrows(NullPointerException.class,
                () -> ProtoUtil.checkNotNullWithMessage(null, "x")).getMessage());
        // Merging keeps both messages' unknown fields in order, so the first one's bytes come
        // before the second's.
        Plain merged = (Plain) ProtoUtil.mergeMessages(parse(new byte[] {8, 1}), parse(new byte[] {8, 2}));
        assertArrayEquals(new byte[] {8, 1, 8, 2}, merged.toByteString().toByteArray());
    }

    @Test
    public void unknownFieldsAreWrittenToTheirComputedSize() throws Exception {
        UnknownFieldSetLite group = UnknownFieldSetLite.newInstance();
        // Tags are field << 3 | wire type, with 0 varint, 1 fixed64, 2 length-delimited, 3 group
        // and 5 fixed32; the group set goes under field 4.
        group.storeField(3 << 3, 1L);
        UnknownFieldSetLite set = UnknownFieldSetLite.newInstance();
        set.storeField(1 << 3, 300L);
        set.storeField(2 << 3 | 1, 7L);
        set.storeField(3 << 3 | 2, new ByteArrayBlob(new byte[] {1, 2}));
        set.storeField(4 << 3 | 3, group);
        set.storeField(5 << 3 | 5, 9);
        assertEquals(25, set.getSerializedSize());
        byte[] out = new byte[25];
        CodedOutputStream output = CodedOutputStream.newInstance(out);
        set.writeTo(new FieldWriter(output));
        // No space left means writeTo wrote exactly the 25 bytes that getSerializedSize computed.
        assertEquals(0, output.spaceLeft());
        assertArrayEquals(new byte[] {8, (byte) 0xAC, 2, 17, 7}, Arrays.copyOf(out, 5));
        // Parsing the output back into Plain yields an equal unknown field set.
        assertEquals(set, parse(out).unknownFields);

        StringBuilder text = new StringBuilder();
        // printFields starts each field on a new line indented by the given depth, here one space.
        set.printFields(text, 1);
        assertTrue(text.toString().startsWith("\n 1: 300\n 2: 7"));
        set.makeImmutable();
        assertThrows(UnsupportedOperationException.class, () -> set.storeField(8, 1L));
    }

    @Test
    public void sortedMapIteratorWalksArrayThenOverflowAndRemoves() {
        // With 2 as the array limit, the four keys do not all fit in the array, yet iteration
        // still yields them in key order.
        SortedArrayMap<String, Integer> map = new SortedArrayMap<>(2);
        for (String key : new String[] {"d", "c", "a", "b"}) {
            map.put(key, 0);
        }
        Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
        // remove before the first next is refused.
        assertThrows(IllegalStateException.class, it::remove);
        StringBuilder seen = new StringBuilder();
        while (it.hasNext()) {
            String key = it.next().getKey();
            seen.append(key);
            if (key.equals("a") || key.equals("d")) {
                it.remove();
            }
        }
        assertEquals("abcd", seen.toString());
        // Removing "a" and "d" mid-walk does not disturb the walk, and leaves b and c.
        assertEquals("[b, c]", map.keySet().toString());
    }

    @Test
    public void enumVerifierRejectsUnknownCodes() {
        assertFalse(ValidCodeChecker.INSTANCE.isInRange(1));
    }
}
