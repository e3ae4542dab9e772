/*
 * Script command that builds a zip path under the temporary directory from the -f value and
 * refuses any name that resolves outside that directory. It then either deletes that zip (-r) or
 * asks the report manager to write it. Flags match exact tokens anywhere in args, and a flag's
 * value is the token right after it. Tokens equal to the DataType database, media or text types
 * choose which logs the report includes.
 */
package debugreport2;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.DataType;

import app.arrays.ArgumentsUtils;

import app.debugreport.DebugReportManager;

/**
 * Generates a debug report into the zip file named by -f, optionally protected by the password given with -p,
 * or removes that zip file when -r is given.
 */
public final class DebugReportCommand implements CommandRunner {
    public static final String COMMAND_NAME = "request_debug_report";

    private static final Logger LOG = LoggerFactory.getLogger(DebugReportCommand.class);
    /**
     * Fits -f and -p with their values plus the three log type tokens: 2 + 2 + 3 = 7.
     */
    private static final int MAX_ARGUMENT_COUNT = 7;

    public static final String FILE_FLAG = "-f";
    public static final String REMOVE_FLAG = "-r";
    public static final String PASSWORD_FLAG = "-p";

    private final DebugReportManager reporter;
    private final PathProvider environment;

    @Inject
    public DebugReportCommand(DebugReportManager appDebugReport,
                              PathProvider environment) {
        reporter = appDebugReport;
        this.environment = environment;
    }

    @Override
    public ScriptResult execute(String[] args) {
        String fileName = findFlagValue(FILE_FLAG, args);

        // A missing -f, or -f as the last token, gives a null name and fails here before any path
        // is built.
        if (args.length > MAX_ARGUMENT_COUNT || fileName == null) {
            LOG.error("Invalid request_debug_report script command");
            return ScriptResult.FAILED;
        }

        // Plain concatenation of the tmp directory string, the name and .zip, with no separator
        // inserted.
        String zipFilePath = buildZipPath(environment, fileName);

        // With tmp directory /data/tmp/ and name ../x, the path /data/tmp/../x.zip resolves to
        // /data/x.zip, lacks the /data/tmp/ prefix and fails.
        if (!isInsideDirectory(String.valueOf(environment.getTmpDirectory()), zipFilePath)) {
            LOG.error("Invalid file name in request_debug_report script command");
            return ScriptResult.FAILED;
        }

        // Removal is checked first, so with -r the -p value and log type tokens are ignored.
        if (containsFlag(args, REMOVE_FLAG)) {
            return deleteZipFile(zipFilePath) ? ScriptResult.OK : ScriptResult.FAILED;
        }

        String password = findFlagValue(PASSWORD_FLAG, args);

        boolean dbLogs = containsFlag(args, DataType.DATABASE.getType());
        boolean mediaLogs = containsFlag(args, DataType.MEDIA.getType());
        boolean textLogs = containsFlag(args, DataType.TEXT.getType());

        reporter.dumpReportAndNotify(zipFilePath, password, dbLogs, mediaLogs, textLogs);

        return ScriptResult.OK;
    }

    /**
     * Returns the token right after the flag even if it is another flag (-f -r yields -r). Returns
     * null when indexOf reports -1 or the flag is last.
     */
    private String findFlagValue(String flag, String[] args) {
        int flagIndex = ArgumentsUtils.indexOf(args, flag);
        if (flagIndex == -1) {
            LOG.debug("Can't find flag " + flag + " in the script command");
            return null;
        }

        try {
            return args[flagIndex + 1];
        } catch (IndexOutOfBoundsException e) {
            LOG.error("Can't find the value set for flag " + flag + " in the script command. {}", e.getMessage());
        }

        return null;
    }

    private String buildZipPath(PathProvider pathProvider, String fileName) {
        return pathProvider.getTmpDirectory() + fileName + ".zip";
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the added separator keeps a sibling such
     * as /data/tmpx from matching /data/tmp. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String directory, String filePath) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            LOG.error("Can't resolve path [" + filePath + "]. {}", e.getMessage());
            return false;
        }
    }

    private boolean containsFlag(String[] args, String flag) {
        for (String argument : args) {
            if (Objects.equals(argument, flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing file counts as success; otherwise the result is what File.delete reports.
     */
    public boolean deleteZipFile(String zipFilePath) {
        File zipFile = new File(zipFilePath);

        if (zipFile.exists()) {
            return zipFile.delete();
        }

        LOG.debug("File [" + zipFilePath + "] doesn't exists");
        return true;
    }

    public static final Companion COMPANION = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }
}
