/*
 * Reads a file's text and returns an empty string when the path is not an existing regular file or
 * when reading throws IOException. Callers therefore test for emptiness instead of catching
 * errors.
 */
package lockdown.auth;

import app.util2.FileUtils2;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockdownConfigFileReader {
    public String readFileContent(String path) {
        try {
            File file = toFile(path);
            if (file.isFile() && file.exists()) {
                return FileUtils2.readText(file.getAbsolutePath());
            } else {
                log.debug("File does not exist on path: {}", path);
            }
        } catch (IOException e) {
            log.error("Unable to read file from path: {}", path, e);
        }

        return "";
    }

    public File toFile(String path) {
        return new File(path);
    }

    private static final Logger log = LoggerFactory.getLogger(LockdownConfigFileReader.class);
}
