/*
 * Immutable snapshot of log options: console and file switches, their numeric levels, a
 * copy-schedule string and a destination file path. It is built by MdmLogSettingsProvider and read
 * through getters.
 */
package app.logging;

public class LogSettings {
    private final boolean consoleLogEnabled;
    private final boolean fileLogEnabled;
    /**
     * Plain integers as stored in settings, with 6 used by the provider when unset; no mapping to
     * LogLevel happens here.
     */
    private final int consoleLogLevel;
    private final int fileLogLevel;
    /**
     * Empty string when the setting is unset, as supplied by the provider.
     */
    private final String fileCopySchedule;
    /**
     * Already passed through the macro expander by the provider.
     */
    private final String destinationFile;

    public LogSettings(boolean consoleLogEnabled,
                       boolean fileLogEnabled,
                       int consoleLogLevel,
                       int fileLogLevel,
                       String fileCopySchedule,
                       String destinationFile) {
        this.consoleLogEnabled = consoleLogEnabled;
        this.fileLogEnabled = fileLogEnabled;
        this.consoleLogLevel = consoleLogLevel;
        this.fileLogLevel = fileLogLevel;
        this.fileCopySchedule = fileCopySchedule;
        this.destinationFile = destinationFile;
    }

    public int getConsoleLogLevel() {
        return consoleLogLevel;
    }

    public String getDestinationFile() {
        return destinationFile;
    }

    public String getFileCopySchedule() {
        return fileCopySchedule;
    }

    public int getFileLogLevel() {
        return fileLogLevel;
    }

    public boolean isConsoleLogEnabled() {
        return consoleLogEnabled;
    }

    public boolean isFileLogEnabled() {
        return fileLogEnabled;
    }

    /**
     * Labels the output MdmLogSettings and quotes both string fields, for example
     * fileCopySchedule='' when no schedule is set.
     */
    @Override
    public String toString() {
        return "MdmLogSettings{" +
            "consoleLogEnabled=" + consoleLogEnabled +
            ", fileLogEnabled=" + fileLogEnabled +
            ", consoleLogLevel=" + consoleLogLevel +
            ", fileLogLevel=" + fileLogLevel +
            ", fileCopySchedule='" + fileCopySchedule + '\'' +
            ", destinationFile='" + destinationFile + '\'' +
            '}';
    }
}
