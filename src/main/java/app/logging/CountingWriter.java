package app.logging;

import java.io.Writer;

/**
 * Transparent Writer wrapper which tracks how much has been written, starting from an initial count.
 */
class CountingWriter extends SafeWriter {
    /**
     * Starts from the caller's initial count and grows by len on every write call. Writer's other
     * write overloads route through the three-argument write, so they are counted too.
     */
    private long bytesWritten;

    public CountingWriter(final Writer writer, final String tag, final long bytesWritten) {
        super(writer, tag);
        this.bytesWritten = bytesWritten;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public void write(final char[] cbuf, final int off, final int len) {
        super.write(cbuf, off, len);
        bytesWritten += len;
    }
}
