/*
 * Declares a text sink whose write may throw IOException, together with string keys for a file
 * path and output.
 */
package wifi;

import java.io.IOException;

public interface FileOutputHandler {
    public static final String filePathKey = "file_path";
    public static final String outputKey = "output";
    public void write(String text) throws IOException;

    public void unregister();
}
