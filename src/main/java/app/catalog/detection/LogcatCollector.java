/*
 * Dumps the device logcat buffer into adb.log in the log folder by running a shell command through
 * CommandOutputWriter. clear deletes that file, and getFileNames reports its fixed name.
 */
package app.catalog.detection;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.storage2.PathProvider;

public class LogcatCollector extends LogCollector {
    private static final Logger logger = LoggerFactory.getLogger(LogcatCollector.class);

    static final String logFileName = "adb.log";

    /**
     * logcat -d dumps the buffer and exits, -v threadtime adds date, time and thread ids, and *:V
     * includes every tag at verbose level.
     */
    private static final String logcatCommand = "logcat -dv threadtime *:V";

    private final PathProvider environment;

    @Inject
    public LogcatCollector(PathProvider environment) {
        this.environment = environment;
    }

    /**
     * Static, so it can dump into any path, not only this collector's log folder.
     */
    public static void dumpLogcat(String logfile) {
        logger.debug("Running the command {} and dumping the result to {}", logcatCommand, logfile);
        CommandOutputWriter.execToFile(logcatCommand, logfile);
    }

    @Override
    public void clear() {
        // A file that is already missing also makes delete return false, so it is logged as an
        // error too.
        if (!new File(getLogDir(environment), logFileName).delete()) {
            logger.error("adb.log was not deleted");
        }
    }

    @Override
    public void collect() {
        // Plain string joining, so getLogDir must end with a separator to match the path that
        // clear deletes.
        dumpLogcat(getLogDir(environment) + logFileName);
    }

    @Override
    public String getName2() {
        return "Logs";
    }

    @Override
    public List<String> getFileNames() {
        return Collections.singletonList(logFileName);
    }
}
