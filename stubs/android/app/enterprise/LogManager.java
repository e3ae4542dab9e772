// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import android.os.ParcelFileDescriptor;

/** Logging switches and levels are accepted for each log type (1 console, 2 file); the stand-in writes no log of its own, so a copy is empty. */
public class LogManager {

    private static final int SUCCESS = 0;

    private LogManager() {
    }

    public static int enableLogging(int logType) {
        return SUCCESS;
    }

    public static int disableLogging(int logType) {
        return SUCCESS;
    }

    public static int setLogLevel(int logType, int level) {
        return SUCCESS;
    }

    public static int copyLogs(ParcelFileDescriptor destination) {
        return SUCCESS;
    }
}
