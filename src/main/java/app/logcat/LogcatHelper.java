package app.logcat;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dumps the device's log buffer (logcat) into a file, through the filter set on this helper.
 */
public class LogcatHelper {
    private static final Logger LOG = LoggerFactory.getLogger(LogcatHelper.class);

    /** What happens to the log buffer once it is dumped. */
    public enum DumpFlag {
        /** The buffer is cleared after the dump, so the next dump holds only newer lines. */
        FLAG_RESET_BUFFER
    }

    private final List<String> filter = new ArrayList<>();

    /** The helper runs logcat in the calling app's process; the context names that app. */
    public LogcatHelper(Context context) {
    }

    /** Logcat's options and filter specs, separated by spaces, e.g. "-v threadtime *:V". */
    public void setFilter(String filterSpec) {
        filter.clear();
        for (String part : filterSpec.trim().split("\\s+")) {
            if (!part.isEmpty()) {
                filter.add(part);
            }
        }
    }

    /** Writes the buffer to path (replacing the file); failures are logged. */
    public void dumpToFile(String path, DumpFlag flag) {
        List<String> command = new ArrayList<>(Arrays.asList("logcat", "-d", "-f", path));
        command.addAll(filter);
        if (run(command) && flag == DumpFlag.FLAG_RESET_BUFFER) {
            run(Arrays.asList("logcat", "-c"));
        }
    }

    private static boolean run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getInputStream().close();
            return process.waitFor() == 0;
        } catch (IOException e) {
            LOG.error("Failed to run {}", command, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
