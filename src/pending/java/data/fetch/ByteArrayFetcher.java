package data.fetch;

import f7.Checks;

import l6.DataResource;

/**
 * A resource that holds a byte array.
 */
public class ByteArrayFetcher implements DataResource<byte[]> {
    private final byte[] data;

    public ByteArrayFetcher(byte[] data) {
        this.data = Checks.checkNotNull(data);
    }

    @Override
    public void release() {
        // Do nothing.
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
        // The array is kept as given, not copied, so later writes by the caller show through. Size
        // is its length in bytes.
        return data.length;
    }
}
