/*
 * Turns logical directory names and %token% placeholders into absolute paths. Platform folders
 * come from the DirectoryProvider, and the app's uid and package names come from
 * ApplicationInfoAccessor. Most named directories are private app directories with a trailing
 * separator added by resolveDirName. The token map is filled once in the constructor from those
 * same getters, so expandPathTokens substitutes paths as they were at construction time. The uid
 * is compared with SYSTEM_UID in two places to choose fixed /sdcard paths instead of the
 * provider's.
 */
package app.storage2;

import com.google.common.collect.Sets;

import app.util2.ApplicationInfoAccessor;
import app.util2.FileUtils2;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppPathProvider 
implements PathProvider {

    private static final Logger logger = LoggerFactory
        .getLogger(AppPathProvider.class);
    
    private final DirectoryProvider directories;
    private final ApplicationInfoAccessor deviceInfo;
    private final Map<String, String> pathTokens;
    private final Set<String> allowedTokens;

    @Inject
    public AppPathProvider(DirectoryProvider directories, 
            ApplicationInfoAccessor deviceInfo) {
        this.directories = directories;
        this.deviceInfo = deviceInfo;

        // The getters called here read directories and deviceInfo, so both fields must be assigned
        // above this point. The map is a snapshot: later changes in storage state do not alter it.
        // "1:\\" and %sdcard% both map to the sdcard root.
        pathTokens = Collections.unmodifiableMap(new HashMap<String, String>() {
            {
                put("%sdcard%", getSdcardRoot());
                put("%shareddata%", getSharedDirectory());
                put("%kioskdata%", getKioskDirectory());
                put("%kioskauth%", getKioskAuthDirectory());
                put("%logpath%", getLogsDirectory());
                put("%tmp%", getTmpDirectory());
                put("1:\\", getSdcardRoot());
                put("%contentmgmt%", getContentmgmtDirectory());
                put("%scripts%", getScriptsDirectory());
                put("%appdata%", getDataDirectory());
                put("%knoxlog%", getKnoxlogDirectory());
                put("%exposed%", getExposedDirectory());
                put("%pkg%", getPkgDirectory());
            }
        });

        // Ten of the thirteen map keys are allowed; %sdcard%, %tmp% and the "1:\\" key are left
        // out. The map above uses string literals, so a change to a token constant must also be
        // made there by hand.
        allowedTokens = Collections.unmodifiableSet(Sets.newHashSet(APPDATA_TOKEN,
                SHAREDDATA_TOKEN,
                KIOSKDATA_TOKEN,
                KIOSKAUTH_TOKEN,
                CONTENTMGMT_TOKEN,
                SCRIPTS_TOKEN,
                LOGPATH_TOKEN,
                EXPOSED_TOKEN,
                KNOXLOG_TOKEN,
                PKG_TOKEN));
    }

    /**
     * Ready only when the provider returns a non-null File that is an existing directory;
     * getPdbDirectory and isExternalStorageAvailable both depend on this test.
     */
    private boolean isExternalDirReady() {
        File dir = directories.getAppExternalFilesDir();

        return (dir != null) && dir.isDirectory();
    }

    @Override
    public String getPdbDirectory() {
        String pdbDir;
        // Only the internal fallback path ends with File.separator; the external path from
        // getAbsolutePath has no trailing separator.
        if (isExternalDirReady()) {
            pdbDir = directories.getNamedExternalFilesDir(
                PDB_DIR_NAME).getAbsolutePath();
        } else {
            pdbDir = directories.getFilesDirectory()
                    .getAbsolutePath() + File.separator 
                    + PDB_DIR_NAME + File.separator;
        }

        // Ensure this directory always exists
        new File(pdbDir).mkdirs();
        return pdbDir;
    }

    @Override
    public Set<String> getAllowedTokens() {
        return Collections.unmodifiableSet(allowedTokens);
    }

    /**
     * Shared by most directory getters: the named private directory, created by the provider if
     * needed, then passed through FileUtils2.withTrailingSeparator.
     */
    protected String resolveDirName(String dname) {
        return FileUtils2.withTrailingSeparator(getDirectoryPath(dname));
    }

    @Override
    public File getExternalFilesDirectory() {
        return directories.getAppExternalFilesDir();
    }

    @Override
    public String getSdcardRoot() {
        // The system-uid branch of getSdcardDirectory always builds a File, so null can come only
        // from the provider's external storage root; in that case "/" is used.
        File sdcardDir = getSdcardDirectory();
        if (sdcardDir == null) {
            return "/";
        }
        return FileUtils2.withTrailingSeparator(sdcardDir.toString());
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return isExternalDirReady();
    }

    @Override
    public String getExposedDirectory() {
        return resolveDirName(EXPOSED_DIR_NAME);
    }

    @Override
    public String getKioskAuthDirectory() {
       return resolveDirName(KIOSK_AUTH_DIR_NAME);
    }

    @Override
    public Map<String, String> getPathTokens() {
       return Collections.unmodifiableMap(pathTokens);
    }

    @Override
    public String getSharedDirectory() {
        return resolveDirName(SHARED_DIR_NAME);
    }

    @Override
    public String getAppPackageName() {
        return deviceInfo.getAppPackageName();
    }

    @Override
    public String getKioskDirectory() {
        return resolveDirName(KIOSK_DIR_NAME);
    }

    @Override
    public String getTmpDirectory() {
        return resolveDirName(TMP_DIR_NAME);
    }

    @Override
    public String getDirectoryPath(String dirName) {
        return directories.getNamedPrivateDir(dirName).toString();
    }

    @Override
    public String getAuditLogDirectory() {
        return resolveDirName(AUDIT_LOG_DIR_NAME);
    }

    @Override
    public File getDocumentsDirectory() {
        return directories.getPublicDocumentsDir();
    }

    @Override
    public String getSharedPrefsDirectory() {
        // Built from the fixed "/data/data" prefix and getPackageName rather than from the
        // DirectoryProvider. For a package "p" it gives "/data/data/p/shared_prefs". The other
        // methods use getAppPackageName instead.
        return DATA_DATA_PATH + "/" 
                    + deviceInfo.getPackageName() + "/shared_prefs";
    }

    @Override
    public String getScriptsDirectory() {
        return resolveDirName(SCRIPTS_DIR_NAME);
    }

    @Override
    public File getSdcardDirectory() {
        // For uid 1000 the path comes from the Java system property persist.sys.sd.defaultpath,
        // read through System.getProperty, defaulting to "/sdcard"; any other uid gets the
        // provider's external storage root.
        return deviceInfo.getUid() == SYSTEM_UID ? 
                new File(System.getProperty(SD_DEFAULT_PATH_PROPERTY, 
                SDCARD_PATH)) : directories.getExternalStorageRoot();
    }

    @Override
    public String getLogsDirectory() {
        return resolveDirName(LOGS_DIR_NAME);
    }

    @Override
    public String expandPathTokens(String path) {
        // A token matches only in its stored lowercase form or fully uppercased in the root
        // locale, so %SDCARD% expands but %SdCard% does not. Entries are visited in hash order.
        // Example: "%tmp%a.txt" becomes the tmp directory path followed by "a.txt". A null path
        // throws NullPointerException.
        for (Map.Entry<String, String> entry : pathTokens.entrySet()) {
            if (path.contains(entry.getKey()) || path.contains(entry.getKey().toUpperCase(Locale.ROOT))) {
                String token = entry.getKey();
                String tokenValue = entry.getValue();
                path = path.replace(token, tokenValue).replace(token.toUpperCase(Locale.ROOT), tokenValue);
            }
        }
        // Slashes are converted only after substitution, so the backslash in the "1:\\" key can
        // still match.
        return FileUtils2.toForwardSlashes(path);
    }

    @Override
    public String getPkgDirectory() {
        return resolveDirName(PKG_DIR_NAME);
    }

    @Override
    public String getCachePkgPath() {
        // Gives the cache directory's absolute path joined to "pkg" with no trailing separator;
        // unlike getAppCatCachePath, it does not create the directory.
        return com.google.common.base.Joiner.on(File.separator)
                .join(directories.getCacheDirectory().getAbsolutePath(), PKG_DIR_NAME);
    }

    @Override
    public String getKnoxlogDirectory() {
        return resolveDirName(KNOXLOG_DIR_NAME);
    }

    @Override
    public String getContentmgmtDirectory() {
        return resolveDirName(CONTENTMGMT_DIR_NAME);
    }

    @Override
    public String getDataDirectory() {
        return resolveDirName(DATA_DIR_NAME);
    }

    @Override
    public String getPcgPath(String resource) {
        // Relies on getPkgDirectory ending with a separator: resource "abc" gives the pkg
        // directory path followed by "abc.pcg".
        return getPkgDirectory() + resource + CACHE_EXTENSION;
    }

    @Override
    public String getAppCatCachePath() {
        File cacheDir = new File(directories.getCacheDirectory(), APP_CAT_CACHE_DIR_NAME);
        // The directory is created only when missing. If creation fails, this only logs the error,
        // and the path is still returned.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            logger.error("Unable to create directory [{}]", cacheDir.getPath());
        }
        return cacheDir.getPath();
    }

    @Override
    public File getDownloadsDirectory() {
        // The system uid uses "/sdcard/download" when it exists and is writable; otherwise it uses
        // "/sdcard" itself. All other uids get the public Downloads directory.
        if (deviceInfo.getUid() == SYSTEM_UID) {
            File download = new File(DOWNLOAD_PATH);
            return (download.exists() && download.canWrite()) ? download 
                : new File(SDCARD_DIR);
        }
        return directories.getPublicDownloadsDir();
    }

    private static final int SYSTEM_UID = 1000;

    private static final String PDB_DIR_NAME = "PdbPkg";
    private static final String DATA_DIR_NAME = "data";
    private static final String LOGS_DIR_NAME = "logs";
    private static final String AUDIT_LOG_DIR_NAME = "audit_log";

    private static final String SHARED_DIR_NAME = "shared";
    private static final String PKG_DIR_NAME = "pkg";
    private static final String KIOSK_DIR_NAME = "kiosk";
    private static final String KIOSK_AUTH_DIR_NAME = "kiosk_auth";
    private static final String EXPOSED_DIR_NAME = "exposed";
    private static final String TMP_DIR_NAME = "tmp";
    private static final String CONTENTMGMT_DIR_NAME = "contentmgmt";
    private static final String SCRIPTS_DIR_NAME = "scripts";
    private static final String APP_CAT_CACHE_DIR_NAME = "app_cat_cache";
    private static final String KNOXLOG_DIR_NAME = "knoxlog";

    private static final String CACHE_EXTENSION = ".pcg";
    private static final String DATA_DATA_PATH = "/data/data";
    private static final String DOWNLOAD_PATH = "/sdcard/download";
    private static final String SDCARD_PATH = "/sdcard";
    private static final String SDCARD_DIR = SDCARD_PATH;
    private static final String SD_DEFAULT_PATH_PROPERTY = "persist.sys.sd.defaultpath";

    private static final String PKG_TOKEN = "%pkg%";
    private static final String KIOSKDATA_TOKEN = "%kioskdata%";
    private static final String KIOSKAUTH_TOKEN = "%kioskauth%";
    private static final String SHAREDDATA_TOKEN = "%shareddata%";
    private static final String SDCARD_TOKEN = "%sdcard%";
    private static final String LOGPATH_TOKEN = "%logpath%";
    private static final String TMP_TOKEN = "%tmp%";
    private static final String APPDATA_TOKEN = "%appdata%";
    private static final String SDCARD_ROOT_TOKEN = "1:\\";
    private static final String CONTENTMGMT_TOKEN = PathConstants.CONTENTMGMT_TOKEN;
    private static final String SCRIPTS_TOKEN = "%scripts%";
    private static final String KNOXLOG_TOKEN = "%knoxlog%";
    private static final String EXPOSED_TOKEN = "%exposed%";
}
