package app.agent;

import android.Manifest;

import com.google.common.base.Strings;

import app.permission.PermissionState;
import app.policy.AgentConfiguration;
import app.util2.FileUtils2;
import app.util2.KeyValueStore;
import app.util2.PatternUtils;
import app.util2.StreamOpener;
import app.util2.StreamUtils;
import app.util2.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent setup file loader which can search for the setup file. Provides tools for parsing exclusion list while
 * setup file directory searching.
 */
public abstract class SetupFileLoader implements SetupSource {
    /**
     * Fixed asset name used for the bundled setup file; files on storage are matched by the
     * isSetupFileName pattern instead.
     */
    private static final String SETUP_INI_FILE = "setup.ini";
    private static final String EMPTY_STRING = "";
    private static final String IGNORE_PATHS_FILE = "mcSetupIgnorePaths.txt";

    private static final Logger LOG = LoggerFactory.getLogger(SetupFileLoader.class);

    private final StreamOpener assets;
    private final AgentConfiguration deviceInfo;
    private final PermissionState permissions;
    private final SdCardManager sdCardManager;

    /**
     * Both fields are reset by searchStorage for every root, so one instance can run only one
     * search at a time.
     */
    private BlockingQueue<File> pendingDirs;
    /**
     * Set by searchStorage before any isNotExcluded call; a null value there would throw.
     */
    private String exclusionPattern;

    protected SetupFileLoader(StreamOpener assets, AgentConfiguration deviceInfo,
                              PermissionState permissions, SdCardManager sdCardManager) {
        this.assets = assets;
        this.deviceInfo = deviceInfo;
        this.permissions = permissions;
        this.sdCardManager = sdCardManager;
    }

    /**
     * Returns what detectBomEncoding reports, which parseIni uses as the charset name; a null
     * stream ends in IOException.
     */
    private static String readAssetText(StreamOpener assetProvider, String path) throws IOException {
        try (InputStream in = assetProvider.open(path)) {
            if (in != null) {
                return FileUtils2.detectBomEncoding(in);
            }
        }
        throw new IOException("Can not detect the encoding, the mcSetup.ini file is not present in assets");
    }

    /**
     * Directories are queued rather than searched at once, which keeps the search breadth-first.
     * Excluded entries and non-matching files give an empty string.
     */
    private String matchSetupFile(File file) {
        if (isNotExcluded(file)) {
            if (file.isDirectory()) {
                if (!queueDirectory(file)) {
                    LOG.warn("unable to add a storage path in queue");
                }
            } else if (file.isFile()) {
                if (isSetupFileName(file.getName())) {
                    return file.getAbsolutePath();
                }
            }
        }
        return EMPTY_STRING;
    }

    private String searchExternalStorage() throws SdCardException {
        String path = EMPTY_STRING;
        // The first root that yields a path wins and later roots are skipped. The result is empty
        // with no roots, or null when the last root finds nothing.
        for (File root : sdCardManager.getExternalEnvironmentStorageDirs()) {
            // The exists check only gates the log line; missing roots are still passed to
            // searchStorage.
            if (root.exists()) {
                LOG.debug("Search {} for mcsetup.ini", root.getPath());
            }

            path = searchStorage(root);
            if (!Strings.isNullOrEmpty(path)) {
                break;
            }
        }
        return path;
    }

    private static boolean isSetupFileName(final String fileName) {
        // Matches the whole name, ignoring case. For example "mcsetup.ini" and "McSetup (2).ini"
        // match, but "mcsetup(2).ini" does not because the space is required.
        return Pattern.compile("(?i)mcsetup(\\s\\([0-9]+\\))?\\.ini").matcher(fileName).matches();
    }

    /**
     * Only probes for the asset and closes it at once. An IOException or a null stream counts as
     * absent.
     */
    private boolean hasAssetSetup() {
        InputStream is = null;
        try {
            is = assets.open(SETUP_INI_FILE);
        } catch (IOException e) {
            LOG.info("mcSetup.ini file is not present in assets", e);
        }
        StreamUtils.closeQuietly(is);
        return is != null;
    }

    private InputStream openAssetSetup() throws IOException {
        return assets.open(SETUP_INI_FILE);
    }

    /**
     * The asset is opened twice: once here for parsing, and once in readAssetText for the
     * encoding. Any IOException yields an empty store.
     */
    private KeyValueStore readAssetSettings() {
        try (InputStream is = openAssetSetup()) {
            if (is != null) {
                return IniParser.parseIni(readAssetText(assets, SETUP_INI_FILE), is);
            }
        } catch (IOException e) {
            LOG.error("unable to read Assets");
        }
        return new KeyValueStore();
    }

    @Override
    public String findSetupPath() throws SdCardException {
        // Without read permission this reports no path instead of throwing.
        if (!permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return EMPTY_STRING;
        }
        return searchExternalStorage();
    }

    @Override
    public KeyValueStore readSettings() {
        KeyValueStore settings = new KeyValueStore();
        // Precedence is skip flag, then incompatible device, then bundled asset, then a file on
        // external storage.
        if (shouldSkipSetup()) {
            LOG.debug("Skip reading MC setup file");
        } else if (deviceInfo.getConfiguration().containsIncompatibleMdm()) {
            LOG.info("Incompatible device, return empty.");
        } else if(hasAssetSetup()) {
            LOG.debug("Start reading Assets");
            settings = readAssetSettings();
        } else {
            LOG.debug("Start reading mcSetup.ini file");
            settings = readSettingsFromFile();
        }
        return settings;
    }

    /**
     * true if setup file must be skipped
     */
    protected abstract boolean shouldSkipSetup();

    /**
     * Builds the exclusion pattern from the ignore paths file of the given directory, or empty string on failure.
     */
    protected String readExclusions(File it) {
        try {
            return PatternUtils.joinLines(readIgnorePaths(it));
        } catch (IOException e) {
            LOG.debug("Failed to parse exclusion file", e);
            return EMPTY_STRING;
        }
    }

    /**
     * Returns the path of the first setup file in the list, queueing directories for later search; null if none.
     */
    protected String searchDirectories(File[] list) {
        // listFiles returns null for an unreadable directory, which is treated as empty here.
        if (list != null) {
            for (File f1 : list) {
                final String path = matchSetupFile(f1);
                if (!Strings.isNullOrEmpty(path)) {
                    return path;
                }
            }
        }
        return null;
    }

    /**
     * A parse IOException escapes as IllegalStateException, while SD card errors are only logged
     * and yield an empty store.
     */
    public KeyValueStore readSettingsFromFile() {
        KeyValueStore settings = new KeyValueStore();
        try {
            String path = findSetupPath();
            if (!StringUtils.isNullOrEmpty(path)) {
                settings = IniParser.parseIniFile(path);
            }
        } catch (IOException e) {
            throw new IllegalStateException("mcsetup.ini failed", e);
        } catch (SdCardException sdcex) {
            LOG.error("Unable to read sdcard", sdcex);
        }

        return settings;
    }

    /**
     * true if entry is added properly in existing list. false if entry is not properly added.
     */
    protected boolean queueDirectory(File list) {
        // LinkedBlockingQueue is unbounded by default, so offer fails only at Integer.MAX_VALUE
        // entries.
        return pendingDirs.offer(list);
    }

    /**
     * true if list is empty false if list is not empty.
     */
    protected boolean isQueueEmpty() {
        return pendingDirs.isEmpty();
    }

    /**
     * Searches the storage root breadth-first for the setup file; returns its path or null if not found.
     */
    protected String searchStorage(File root) throws SdCardException {
        // Exclusions come from this root's ignore file and apply only to this root. The new queue
        // drops directories left over from an earlier root.
        exclusionPattern = readExclusions(root);
        pendingDirs = new LinkedBlockingQueue<>();

        // An excluded root skips the whole root.
        if (isNotExcluded(root)) {
            if (!queueDirectory(root)) {
                throw new SdCardException("unable to add a storage path in queue");
            }

            // The queue is FIFO, so shallower directories are searched before deeper ones, and the
            // first match in that order is returned.
            while (!isQueueEmpty()) {
                String searchFinalize = searchDirectories(pollDirectory());
                if (!Strings.isNullOrEmpty(searchFinalize)) {
                    return searchFinalize;
                }
            }
        } else {
            LOG.debug("Skip search for mcsetup");
        }
        return null;
    }

    /**
     * pop from top of existing list
     */
    protected File[] pollDirectory() {
        // poll returns null on an empty queue, so callers check isQueueEmpty first.
        return pendingDirs.poll().listFiles();
    }

    protected String[] readIgnorePaths(File storagePath) throws IOException {
        File ignoreFile = new File(storagePath, IGNORE_PATHS_FILE);
        // Lines are split on "\n". A missing ignore file means no exclusions.
        return !ignoreFile.exists() ? new String[0] :
                StreamUtils.readLines(new FileInputStream(ignoreFile), "\n");
    }

    /**
     * true if the path does not match the exclusion pattern
     */
    protected boolean isNotExcluded(File directory) {
        // matches needs the whole path to match. With an empty pattern no non-empty path matches,
        // so nothing is excluded.
        return (!directory.getPath().matches(exclusionPattern));
    }
}
