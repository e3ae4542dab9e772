package data.fetch;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.ByteBuffer;

/**
 * Rewinds a {@link ByteBuffer} to its start before handing it out.
 */
public class ByteBufferFetcher implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position is reset and the limit is kept, so every caller reads from the start
        // up to the same limit.
        buffer.position(0);
        return buffer;
    }

    /**
     * Factory for producing ByteBufferFetchers from ByteBuffers.
     */
    public static class ByteBufferFactory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            // Wraps the given buffer without copying it, so rewinders built from one buffer share
            // a single position.
            return new ByteBufferFetcher(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
