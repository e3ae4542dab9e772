/*
 * Lists running applications as a cursor of package name, app name, CPU usage and RAM usage.
 * queryCursor takes every RunningApplicationInfo from ApplicationInfoManager and turns each into
 * one row; it never reads the type or the arguments. If the manager throws
 * ActivityManagerException, the partly filled cursor is closed and null is returned.
 */
package app.provider;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.securecontentlibrary.InfoCursorProvider;

public class RunningAppsProvider extends InfoCursorProvider {
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_APP_NAME = "appName";
    private static final String COLUMN_CPU_USAGE = "cpuUsage";
    private static final String COLUMN_RAM_USAGE = "ramUsage";
    private static final String[] COLUMNS = {
        COLUMN_PACKAGE_NAME,
        COLUMN_APP_NAME,
        COLUMN_CPU_USAGE,
        COLUMN_RAM_USAGE
    };
    private static final Logger LOGGER = LoggerFactory.getLogger(RunningAppsProvider.class);

    @Inject
    private ApplicationInfoManager appInfoManager;

    /**
     * Calls getResourcesUsageInfo once per usage column and places the values in COLUMNS order.
     */
    private static void addRunningAppRow(MatrixCursor result, RunningApplicationInfo appInfo) {
        final Object row[] = new Object[]{
            appInfo.getPackageName(),
            appInfo.getAppName(),
            appInfo.getResourcesUsageInfo().getCpuUsage(),
            appInfo.getResourcesUsageInfo().getRamUsage()
        };

        result.addRow(row);
    }

    @Override
    public Cursor queryCursor(String type, String[] args) {
        final MatrixCursor result = new MatrixCursor(COLUMNS);
        try {
            for (RunningApplicationInfo appInfo : appInfoManager.getRunningApplications()) {
                addRunningAppRow(result, appInfo);
            }
        } catch (ActivityManagerException e) {
            LOGGER.error("failed to get running applications", e);
            // Closing the cursor here releases it, since the caller receives null and never sees
            // it.
            result.close();
            return null;
        }

        return result;
    }
}
