package app.storage2;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * getSdcardRoot ends with a separator, or is "/" when there is no sdcard directory.
 * getAllowedTokens is a subset of the getPathTokens keys.
 */
public interface PathProvider {

    String getPdbDirectory();

    Set<String> getAllowedTokens();

    File getExternalFilesDirectory();

    String getSdcardRoot();

    boolean isExternalStorageAvailable();

    String getExposedDirectory();

    String getKioskAuthDirectory();

    Map<String, String> getPathTokens();

    String getSharedDirectory();

    String getAppPackageName();

    /**
     * @return Path to kiosk directory
     */
    String getKioskDirectory();

    /**
     * @return Path to tmp directory
     */
    String getTmpDirectory();

    /**
     * @return Path to the named private directory
     */
    String getDirectoryPath(String dirName);

    /**
     * @return Path to audit log directory
     */
    String getAuditLogDirectory();

    /**
     * @return Path to public documents directory
     */
    File getDocumentsDirectory();

    /**
     * @return Path to shared_prefs directory
     */
    String getSharedPrefsDirectory();

    /**
     * @return Path to scripts directory
     */
    String getScriptsDirectory();

    /**
     * @return Path to sdcard directory
     */
    File getSdcardDirectory();

    /**
     * @return Path to logs directory
     */
    String getLogsDirectory();

    /**
     * Expands path tokens i.e. %sdcard%, %kioskdata%, etc
     * to proper path.
     *
     * @param path The path with tokens
     * @return The expanded path
     */
    String expandPathTokens(String path);

    String getPkgDirectory();

    String getCachePkgPath();

    /**
     * @return Path to knoxlog directory
     */
    String getKnoxlogDirectory();

    /**
     * @return Path to contentmgmt directory
     */
    String getContentmgmtDirectory();

    /**
     * @return Path to data directory
     */
    String getDataDirectory();

    /**
     * Returns the pkg directory path with the argument and ".pcg" appended.
     */
    String getPcgPath(String url);

    String getAppCatCachePath();

    /**
     * @return Path to download directory
     */
    File getDownloadsDirectory();
    
}
