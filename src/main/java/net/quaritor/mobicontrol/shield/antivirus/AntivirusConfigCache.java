/*
 * Keeps the active AntivirusConfig and the set of quarantined paths that scanning must skip.
 * configure stores a new config, merges the quarantined paths recorded in
 * AntivirusQuarantineStorage into the set, then deletes every quarantined item that is not
 * directly inside the configured quarantine directory, dropping it from the set and from storage
 * too. Whitelist queries and shouldScanFile answer from that config and set.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;

import app.util2.FileUtils2;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.shield.quarantine.AntivirusQuarantineStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntivirusConfigCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusConfigCache.class);

    private final AntivirusQuarantineStorage antivirusQuarantineStorage;
    /**
     * Filled from storage on each configure and changed by addQuarantinedPath and
     * removeQuarantinedPath; configure only adds to it, so entries stay until removed.
     */
    private final Set<String> quarantinedLocations;
    private AntivirusConfig antivirusConfig;

    @Inject
    public AntivirusConfigCache(AntivirusQuarantineStorage antivirusQuarantineStorage) {
        this.antivirusQuarantineStorage = antivirusQuarantineStorage;
        this.quarantinedLocations = new HashSet<>();
    }

    private void configureQuarantine() {
        LOGGER.debug("-begin-");

        final String newLocation = antivirusConfig.getQuarantineLocation();
        if (newLocation == null) {
            LOGGER.debug("- no quarantine location configured");
            LOGGER.debug("-end-");
            return;
        }
        final File quarantineDir = new File(newLocation);

        boolean locationChanged = false;

        for (String path : antivirusQuarantineStorage.getQuarantinedLocations()) {
            File file = createFile(path);

            // Only the immediate parent is compared. Example: with location "/sdcard/quar", a
            // stored "/sdcard/old/a.apk" has parent "/sdcard/old" and is removed from disk, set
            // and storage.
            if (!file.getParentFile().equals(quarantineDir)) {
                FileUtils2.deleteRecursively(file);
                removeQuarantinedPath(path);
                antivirusQuarantineStorage.deleteQuarantinedAppOrFile(path);
                locationChanged = true;
            }
        }

        if (locationChanged) {
            LOGGER.debug("- newLocation: {}", newLocation);
            LOGGER.debug("- quarantine location changed - cleaning up quarantine...");
        } else {
            LOGGER.debug("- no quarantine location changes");
        }

        LOGGER.debug("-end-");
    }

    private static File createFile(String filePath) {
        return new File(filePath);
    }

    private void initialiseQuarantinedLocations() {
        quarantinedLocations.addAll(antivirusQuarantineStorage.getQuarantinedLocations());
    }

    public void addQuarantinedPath(String path) {
        quarantinedLocations.add(path);
    }

    /**
     * The config must be set before configureQuarantine reads it, and the set is filled before
     * cleanup so removeQuarantinedPath can drop stale entries. The whitelist methods below
     * dereference the config, so configure must run first.
     */
    public void configure(AntivirusConfig antivirusConfig) {
        this.antivirusConfig = antivirusConfig;
        initialiseQuarantinedLocations();
        configureQuarantine();
    }

    public List<MalwareApplication> getWhitelistedApplications() {
        return antivirusConfig.getApplicationsWhitelist();
    }

    public List<MalwareFile> getWhitelistedFiles() {
        return antivirusConfig.getFilesWhitelist();
    }

    public boolean isApplicationWhitelisted(String packageName) {
        return antivirusConfig.isApplicationWhitelisted(packageName);
    }

    public boolean isFileWhitelisted(String filePath) {
        return antivirusConfig.isFileWhitelisted(filePath);
    }

    public void removeQuarantinedPath(String path) {
        quarantinedLocations.remove(path);
    }

    /**
     * False for whitelisted paths and for paths currently held in quarantine.
     */
    public boolean shouldScanFile(String path) {
        return !(isFileWhitelisted(path) || this.quarantinedLocations.contains(path));
    }

}
