/*
 * Glide Resource over a non-null byte array: get returns the held array itself, the size is its
 * length, and recycling does nothing.
 */
package data.fetch;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A resource that holds a byte array.
 */
public class ByteArrayFetcher implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayFetcher(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    /**
     * Called by recycle; nothing is freed, since the array stays referenced by this resource.
     */
    public void release() {
        // Do nothing.
    }

    @Override
    public void recycle() {
        release();
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public int getSize() {
        return data.length;
    }
}
