/*
 * Runs a command string as a local process and logs its standard output line by line at debug
 * level, while a separate daemon thread discards the error stream.
 */
package app.control;

import app.util2.LineReader;
import app.util2.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessCommandRunner implements CommandRunner {

    /* LOGGER (static) */
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessCommandRunner.class);

    private static void drainOutput(Process process) throws IOException {
        // Draining stderr in parallel keeps the process from stalling on a full error pipe while
        // stdout is read. The daemon flag keeps this thread from holding the JVM open.
        Thread errorReader = new Thread(() -> StreamUtils.discard(process.getErrorStream()));
        errorReader.setDaemon(true);
        errorReader.start();
        InputStream stream = process.getInputStream();
        LineReader reader =
                LineReader.wrap(new BufferedReader(new InputStreamReader(stream)));

        try {
            while (reader.hasNext()) {
                String line = reader.readLine();
                LOGGER.debug("{}", line);
            }
        } finally {
            reader.close();
        }
    }

    @Override
    public boolean run(String command) {
        // Returns true once stdout reaches its end, without waiting for or checking the exit code;
        // only an IOException from exec or from reading yields false.
        try {
            Process process = Runtime.getRuntime().exec(command);
            drainOutput(process);
        } catch (IOException e) {
            LOGGER.error("IOException,", e);
            return false;
        }
        return true;
    }

}
