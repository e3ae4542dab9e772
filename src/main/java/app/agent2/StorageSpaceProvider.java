package app.agent2;

/**
 * Implementations return 0, not an exception, when free space cannot be read.
 */
public interface StorageSpaceProvider {
    /**
     * Return the number of bytes available on the storage
     *
     * @return available space. Return 0 if error occurs
     */
    long getAvailableBytes(String path);
}
