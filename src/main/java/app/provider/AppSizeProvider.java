/*
 * Answers an info-cursor query with the storage sizes of the requested packages. queryCursor walks
 * the package names in order and asks ApplicationInfoManager for each package's size info, writing
 * one four-column row per name. A package whose lookup returns null or throws
 * ActivityManagerException still gets a row holding its name and three null sizes. This keeps the
 * row count equal to the number of names passed in.
 */
package app.provider;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationSizeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.securecontentlibrary.InfoCursorProvider;

public class AppSizeProvider extends InfoCursorProvider {
    private static final String COLUMN_PACKAGE_NAME = "packageName";
    private static final String COLUMN_CACHE_SIZE = "cacheSize";
    private static final String COLUMN_CODE_SIZE = "codeSize";
    private static final String COLUMN_DATA_SIZE = "dataSize";
    /**
     * The order must match the Object arrays built in addEmptyRow and addSizeRow: name, cache,
     * code, data.
     */
    private static final String[] COLUMNS = {
        COLUMN_PACKAGE_NAME,
        COLUMN_CACHE_SIZE,
        COLUMN_CODE_SIZE,
        COLUMN_DATA_SIZE
    };
    private static final Logger LOGGER = LoggerFactory.getLogger(AppSizeProvider.class);

    /**
     * Filled by field injection rather than through a constructor.
     */
    @Inject
    private ApplicationInfoManager appInfoManager;

    private static void addEmptyRow(MatrixCursor cursor, String packageName) {
        cursor.addRow(new Object[]{packageName, null, null, null});
    }

    private static void addSizeRow(MatrixCursor result, String packageName, ApplicationSizeInfo appSizeInfo) {
        result.addRow(new Object[]{packageName, appSizeInfo.getCacheSize(), appSizeInfo.getCodeSize(), appSizeInfo.getDataSize()});
    }

    @Override
    public Cursor queryCursor(String type, String[] packages) {
        final MatrixCursor result = new MatrixCursor(COLUMNS);

        // Duplicate names are not merged, so each occurrence gets its own row. A null packages
        // array throws here.
        for (String packageName : packages) {
            try {
                ApplicationSizeInfo appSizeInfo = appInfoManager.getApplicationSizeInfo(packageName);
                if (appSizeInfo == null) {
                    LOGGER.error("ApplicationSizeInfo is null for {}", packageName);
                    addEmptyRow(result, packageName);
                } else {
                    addSizeRow(result, packageName, appSizeInfo);
                }
            } catch (ActivityManagerException e) {
                LOGGER.error("failed to get application size", e);
                // The failure is logged, and a row with null sizes stands in for the missing data.
                addEmptyRow(result, packageName);
            }
        }

        return result;
    }
}
