/*
 * Appends cloud-communication log entries to a text file in the app's private files folder, and
 * also echoes them to logcat. It does this only when debug builds or verbose logging are on. Each
 * entry is stamped with a formatted time, the raw millisecond time, a one-letter level and the
 * tag, and is followed by a line of asterisks as a separator.
 */
package com.bd.android.shared.cloudcom;

import android.content.Context;
import android.util.Log;

import com.bd.android.shared.BDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pc0.TimeUtils;

public class BdCloudCommLogger {

    private static final String TAG = BdCloudCommLogger.class.getSimpleName();

    /**
     * Indexed by android.util.Log priority values, VERBOSE 2 through ASSERT 7, so level 3 maps to
     * "D". The modulo below keeps other values in range; for example, 9 % 8 = 1 gives "".
     */
    private static final String[] levels = new String[]{"", "", "V", "D", "I", "W", "E", "A"};
    private static final String CLOUDCOMM_LOG_FOLDER = "CloudCommLog";
    private static final String BDCLOUDCOMMLOGSFILENAME = "BdCloudCommLogs.txt";
    /**
     * SimpleDateFormat is not thread-safe, which is why format is called inside a synchronized
     * block on this shared instance.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    static void logToFileInPrivateZone(int level, String tag, String strLog) {
        if (!(BDUtils.DEBUG || BDUtils.isVerboseLoggingEnabled())) {
            return;
        }

        BDUtils.logToLogcat(level, tag, strLog);

        Context ctx = BdCloudCommSettings.getInstance().getContext();
        // Without settings context there is no files folder, so only the logcat copy is written.
        if (ctx == null)
            return;

        File dir = new File(ctx.getFilesDir().getPath() + File.separator + CLOUDCOMM_LOG_FOLDER);
        if (dir.exists() && !dir.isDirectory()) {
            BDUtils.logToLogcat(Log.ERROR, TAG, "logToFileInPrivateZone: logging dir is not a dir");
            return;
        }
        // A failed mkdirs is logged but does not return; the FileOutputStream below then throws,
        // and that IOException is caught and logged.
        if (!dir.exists() && !dir.mkdirs()) {
            BDUtils.logToLogcat(Log.ERROR, TAG, "logToFileInPrivateZone: could not create dirs");
        }
        // ownerOnly=true grants read and list permission to the app only.
        if (dir.setReadable(true, true)) {
            BDUtils.logToLogcat(Log.DEBUG, TAG, "logToFileInPrivateZone: made cloudcomm log dir readable");
        }
        if (dir.setExecutable(true, true)) {
            BDUtils.logToLogcat(Log.DEBUG, TAG, "logToFileInPrivateZone: made log dir listable");
        }
        File logsFile = new File(dir.getPath() + File.separator + BDCLOUDCOMMLOGSFILENAME);
        // Permissions change only when the file already exists, so a file created by this call is
        // updated on the next call.
        if (logsFile.exists() && logsFile.setReadable(true, true)) {
            BDUtils.logToLogcat(Log.DEBUG, TAG, "logToFileInPrivateZone: made log file readable");
        }

        long time = TimeUtils.currentTimeMillis();
        Date date = new Date(time);
        String datetime;
        synchronized (sdf) {
            datetime = sdf.format(date);
        }
        // For example, "03-14 09:26:53.589(1710408413589): D/Tag" followed by a newline and the
        // message. The month-day format carries no year.
        strLog = datetime + "(" + time + "): " + levels[level % levels.length] + "/" + tag + "\n" + strLog;

        FileOutputStream fos = null;

        try {
            // Opened in append mode, so entries pile up in one file that this code never trims or
            // rotates.
            fos = new FileOutputStream(logsFile, true);
            // getBytes uses the platform default charset.
            fos.write(strLog.getBytes());
            fos.write("\n\n".getBytes());
            fos.write("*******************************************************".getBytes());
            fos.write("\n\n".getBytes());

        } catch (IOException e) {
            BDUtils.logDebugError(TAG, Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    BDUtils.logDebugError(TAG, "IOException: " + Log.getStackTraceString(e));
                }
            }
        }
    }
}
