package documentfile;

public final class UnsupportedCloser {
    public static void close(Object closeable) {
        throw new IllegalArgumentException(); // Prevents silent use of unsupported code
    }
}
