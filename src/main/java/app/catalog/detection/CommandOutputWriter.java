/*
 * Runs a shell command and streams its standard output into a file, logging instead of throwing
 * any I/O failure or interruption.
 */
package app.catalog.detection;

import app.util2.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandOutputWriter {
    private static final Logger LOG = LoggerFactory.getLogger(CommandOutputWriter.class);

    private CommandOutputWriter() {
    }

    public static void execToFile(String cmd, String filePath) {
        try {
            // The output file is opened first, so the command never runs if the file can't be
            // created. Runtime.exec(String) splits the command on whitespace, so "sh -c getprop"
            // becomes three arguments.
            try (OutputStream out = new FileOutputStream(filePath)) {
                Process process = Runtime.getRuntime().exec(cmd);
                // Standard error is drained on a daemon thread so that a full stderr pipe cannot
                // stall the child while stdout is being copied.
                Thread errDrain = new Thread(() -> StreamUtils.discard(process.getErrorStream()));
                errDrain.setDaemon(true);
                errDrain.start();
                try (InputStream in = process.getInputStream()) {
                    StreamUtils.copyStream(in, out);
                }
                // The exit status is not read; the file holds whatever the command printed.
                process.waitFor();
            }
        } catch (IOException e) {
            LOG.error("", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waitFor cleared when it threw.
            Thread.currentThread().interrupt();
            LOG.error("", e);
        }
    }
}
