/*
 * Turns CodedOutputStream's checked writes into unchecked calls. Each method wraps one write in a
 * lambda and routes it through write, which rethrows any IOException as an UncheckedIOException
 * with the cause kept.
 */
package unnamed;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Writes fields to a CodedOutputStream; an IOException comes out as UncheckedIOException. */
public final class FieldWriter {
    /**
     * Like Runnable but allowed to throw IOException, which the lambdas need.
     */
    private interface Write {
        void run() throws IOException;
    }

    private final CodedOutputStream output;

    public FieldWriter(CodedOutputStream output) {
        this.output = output;
    }

    private static void write(Write write) {
        try {
            write.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeVarint64(int field, long value) {
        // Written as an unsigned varint, so a negative long takes ten bytes.
        write(() -> output.writeUInt64(field, value));
    }

    public void writeFixed64(int field, long value) {
        write(() -> output.writeFixed64(field, value));
    }

    public void writeFixed32(int field, int value) {
        write(() -> output.writeFixed32(field, value));
    }

    public void writeBytes(int field, Blob value) {
        write(() -> output.writeByteArray(field, value.toByteArray()));
    }

    public void writeStartGroup(int field) {
        // The caller must pair start and end tags with the same field number; nothing here checks
        // that.
        write(() -> output.writeTag(field, WireFormat.WIRETYPE_START_GROUP));
    }

    public void writeEndGroup(int field) {
        write(() -> output.writeTag(field, WireFormat.WIRETYPE_END_GROUP));
    }
}
