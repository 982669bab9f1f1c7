/*
 * Callback contract for a named consumer of ByteBuffer data: it is given a ChunkContainer listener
 * and then receives buffers with their source, length and parser.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteBufferSink {
    String getName();

    void setListener(ChunkContainer container);

    void write(ByteSource source, ByteBuffer byteBuffer, long length, ChunkParser parser);
}
