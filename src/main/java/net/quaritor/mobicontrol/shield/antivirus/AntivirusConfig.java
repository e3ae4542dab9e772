/*
 * Holds one immutable snapshot of antivirus settings: monitoring, quarantine and delete flags for
 * applications and files, the application and file whitelists, and an optional quarantine
 * directory. The constructor checks the two whitelists, stores every field, then builds hash sets
 * of whitelisted package names and file paths so that lookups don't scan the lists.
 * isQuarantineLocationChanged compares a directory path against the configured one as File
 * objects, and empty() gives an all-off configuration with no quarantine location.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import app.util2.Preconditions2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores Antivirus configuration
 */
public class AntivirusConfig {

    /**
     * Package names and file paths copied out of the two whitelists once, in the constructor, so
     * the whitelist checks are set lookups; later changes made through the caller's list
     * references show in the getters but not in these sets.
     */
    private Set<String> whitelistedApplications;
    private Set<String> whitelistedFiles;

    private final boolean applicationsMonitoringEnabled;
    private final boolean filesMonitoringEnabled;
    private final boolean quarantineInfectedApplication;
    private final boolean quarantineInfectedFile;
    private final boolean deleteInfectedApplication;
    private final boolean deleteInfectedFile;

    private final List<MalwareApplication> applicationsWhitelist;
    private final List<MalwareFile> filesWhitelist;

    private final String quarantineLocation;

    public AntivirusConfig(boolean applicationsMonitoringEnabled, boolean filesMonitoringEnabled,
                           boolean quarantineInfectedApplication, boolean quarantineInfectedFile,
                           boolean deleteInfectedApplication, boolean deleteInfectedFile,
                           List<MalwareApplication> applicationsWhitelist, List<MalwareFile> filesWhitelist,
                           String quarantineLocation) {
        this.applicationsMonitoringEnabled = applicationsMonitoringEnabled;
        this.filesMonitoringEnabled = filesMonitoringEnabled;

        this.quarantineInfectedApplication = quarantineInfectedApplication;
        this.quarantineInfectedFile = quarantineInfectedFile;

        this.deleteInfectedApplication = deleteInfectedApplication;
        this.deleteInfectedFile = deleteInfectedFile;

        // configureWhitelistData iterates both lists, so neither may be null; the quarantine
        // location, by contrast, may be null.
        Preconditions2.checkNotNullWithMessage(applicationsWhitelist, "applicationsWhitelist parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(filesWhitelist, "filesWhitelist parameter can't be null.");

        this.applicationsWhitelist = applicationsWhitelist;
        this.filesWhitelist = filesWhitelist;

        this.quarantineLocation = quarantineLocation;

        // Runs last, after every field is assigned, because it reads the whitelists through the
        // getters.
        configureWhitelistData();
    }

    private void configureWhitelistData() {
        whitelistedApplications = new HashSet<>();
        whitelistedFiles = new HashSet<>();

        for (MalwareApplication malwareApplication : getApplicationsWhitelist()) {
            whitelistedApplications.add(malwareApplication.getPackageName());
        }

        for (MalwareFile malwareFile : getFilesWhitelist()) {
            whitelistedFiles.add(malwareFile.getFilePath());
        }
    }

    /**
     * All flags are false, both whitelists are empty and there is no quarantine location, so every
     * whitelist check returns false and isQuarantineLocationChanged returns false for any path.
     */
    public static AntivirusConfig empty() {
        return new AntivirusConfig(false, false, false, false,
                false, false, new ArrayList<MalwareApplication>(),
                new ArrayList<MalwareFile>(), null);
    }

    /**
     * Compares File objects rather than strings, so "/sdcard/q/" and "/sdcard/q" count as equal
     * once File normalizes the trailing separator; quarantineLocation must not be null when this
     * runs.
     */
    private boolean isLocationEqual(String activeQuarantineLocation) {
        return new File(activeQuarantineLocation).equals(new File(this.quarantineLocation));
    }

    /**
     * Read-only views over the stored lists, not copies: callers cannot modify them through these
     * views.
     */
    public List<MalwareApplication> getApplicationsWhitelist() {
        return Collections.unmodifiableList(applicationsWhitelist);
    }

    public List<MalwareFile> getFilesWhitelist() {
        return Collections.unmodifiableList(filesWhitelist);
    }

    public String getQuarantineLocation() {
        return quarantineLocation;
    }

    public boolean hasQuarantineLocation() {
        return quarantineLocation != null;
    }

    public boolean isApplicationWhitelisted(String packageName) {
        return this.whitelistedApplications.contains(packageName);
    }

    public boolean isApplicationsMonitoringEnabled() {
        return applicationsMonitoringEnabled;
    }

    public boolean isDeleteInfectedApplication() {
        return deleteInfectedApplication;
    }

    public boolean isDeleteInfectedFile() {
        return deleteInfectedFile;
    }

    public boolean isFileWhitelisted(String filePath) {
        return this.whitelistedFiles.contains(filePath);
    }

    public boolean isFilesMonitoringEnabled() {
        return filesMonitoringEnabled;
    }

    public boolean isQuarantineInfectedApplication() {
        return quarantineInfectedApplication;
    }

    public boolean isQuarantineInfectedFile() {
        return quarantineInfectedFile;
    }

    /**
     * Returns false when no location is configured; the && short-circuits, so isLocationEqual
     * never builds a File from a null quarantineLocation. Example: configured "/sdcard/q" with
     * active "/sdcard/old" gives true, and active "/sdcard/q" gives false.
     */
    public boolean isQuarantineLocationChanged(String activeQuarantineLocation) {
        Preconditions2.checkNotNullWithMessage(activeQuarantineLocation, "activeQuarantineLocation parameter can't be null.");
        return this.hasQuarantineLocation() && !this.isLocationEqual(activeQuarantineLocation);
    }

    @Override
    public String toString() {
        return "AntivirusConfig{" +
                "applicationsMonitoringEnabled=" + applicationsMonitoringEnabled +
                ", filesMonitoringEnabled=" + filesMonitoringEnabled +
                ", quarantineInfectedApplication=" + quarantineInfectedApplication +
                ", quarantineInfectedFile=" + quarantineInfectedFile +
                ", deleteInfectedApplication=" + deleteInfectedApplication +
                ", deleteInfectedFile=" + deleteInfectedFile +
                ", applicationsWhitelist=" + applicationsWhitelist +
                ", filesWhitelist=" + filesWhitelist +
                ", quarantineLocation='" + quarantineLocation + '\'' +
                '}';
    }

}
