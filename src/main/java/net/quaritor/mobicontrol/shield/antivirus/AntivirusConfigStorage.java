/*
 * Builds an AntivirusConfig from the Antivirus section of the settings storage: six boolean flags,
 * an optional quarantine location and two indexed whitelists whose lengths come from count keys.
 * Missing values fall back to false, null, zero or empty strings, so get returns a config even
 * when the section is empty. isAntivirusEnabled and isAntivirusPayloadApplied query the same
 * section without building a config.
 */
package net.quaritor.mobicontrol.shield.antivirus;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntivirusConfigStorage extends SectionPayload {

    public static final String ANTIVIRUS_SECTION = "Antivirus";
    /**
     * The count keys give how many indexed whitelist entries follow; the plain string names below
     * are combined with an entry index through SettingsKey.of(section, name, i).
     */
    static final SettingsKey FILES_MONITORING_FLAG = SettingsKey.of(ANTIVIRUS_SECTION, "FileMon");
    static final SettingsKey APPLICATIONS_MONITORING_FLAG = SettingsKey.of(ANTIVIRUS_SECTION, "AppMon");
    static final SettingsKey QUARANTINE_INFECTED_APPLICATION_FLAG = SettingsKey.of(ANTIVIRUS_SECTION, "QuarInfApps");
    static final SettingsKey QUARANTINE_INFECTED_FILE_FLAG = SettingsKey.of(ANTIVIRUS_SECTION, "QuarInfFiles");
    static final SettingsKey DELETE_INFECTED_APPLICATION_FLAG = SettingsKey.of(ANTIVIRUS_SECTION, "DelInfApps");
    static final SettingsKey DELETE_INFECTED_FILE_FLAG = SettingsKey.of(ANTIVIRUS_SECTION, "DelInfFiles");
    static final SettingsKey QUARANTINE_LOCATION = SettingsKey.of(ANTIVIRUS_SECTION, "QuarLoc");
    static final SettingsKey WHITELIST_APPLICATIONS_COUNT = SettingsKey.of(ANTIVIRUS_SECTION, "AppCount");
    static final SettingsKey WHITELIST_FILES_COUNT = SettingsKey.of(ANTIVIRUS_SECTION, "FileCount");
    static final String WHITELIST_APPLICATION_DISPLAY_NAME = "AppName";
    static final String WHITELIST_APPLICATION_PACKAGE = "AppPkg";
    static final String WHITELIST_FILE = "FilePath";
    static final String WHITELIST_FILE_HASH = "FileChk";

    private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusConfigStorage.class);

    @Inject
    public AntivirusConfigStorage(SettingsStorage settingsStorage) {
        super(ANTIVIRUS_SECTION, settingsStorage);
    }

    /**
     * Reads entries 0 to count-1, with a missing count read as 0. An entry without a package is
     * skipped, so the list can be shorter than the count: AppCount=3 with no package at index 1
     * yields two apps. A missing display name becomes an empty string, and each entry gets a
     * ThreatInfo with an empty name and type id -1.
     */
    private List<MalwareApplication> readApplicationsWhitelist() {
        int applicationsCount = storage.get(WHITELIST_APPLICATIONS_COUNT).getInteger().or(0);
        List<MalwareApplication> whitelistedApplications = new ArrayList<>();
        for (int i = 0; i < applicationsCount; i++) {
            String appName = storage.get(SettingsKey.of(ANTIVIRUS_SECTION, WHITELIST_APPLICATION_DISPLAY_NAME, i)).getString().or("");
            final Optional<String> applicationPackage = storage.get(SettingsKey.of(ANTIVIRUS_SECTION, WHITELIST_APPLICATION_PACKAGE, i)).getString();
            if (applicationPackage.isPresent()) {
                whitelistedApplications.add(new MalwareApplication(appName, applicationPackage.get(), new ThreatInfo("", -1)));
            }
        }
        return whitelistedApplications;
    }

    /**
     * Same scheme for files: entries without a path are skipped and a missing hash becomes an
     * empty string.
     */
    private List<MalwareFile> readFilesWhitelist() {
        int filesCount = storage.get(WHITELIST_FILES_COUNT).getInteger().or(0);
        List<MalwareFile> whitelistedFiles = new ArrayList<>();
        for (int i = 0; i < filesCount; i++) {
            String fileHash = storage.get(SettingsKey.of(ANTIVIRUS_SECTION, WHITELIST_FILE_HASH, i)).getString().or("");
            final Optional<String> filePath = storage.get(SettingsKey.of(ANTIVIRUS_SECTION, WHITELIST_FILE, i)).getString();
            if (filePath.isPresent()) {
                whitelistedFiles.add(new MalwareFile(filePath.get(), fileHash, new ThreatInfo("", -1)));
            }
        }
        return whitelistedFiles;
    }

    public AntivirusConfig get() {
        LOGGER.debug("- begin");

        // Absent flags read as false and an absent location as null, which AntivirusConfig treats
        // as no quarantine location.
        boolean filesMonitoringEnabled = storage.get(FILES_MONITORING_FLAG).getBoolean().or(false);
        boolean applicationsMonitoringEnabled = storage.get(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);
        boolean quarantineInfectedApplication = storage.get(QUARANTINE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        boolean quarantineInfectedFile = storage.get(QUARANTINE_INFECTED_FILE_FLAG).getBoolean().or(false);
        boolean deleteInfectedApplication = storage.get(DELETE_INFECTED_APPLICATION_FLAG).getBoolean().or(false);
        boolean deleteInfectedFile = storage.get(DELETE_INFECTED_FILE_FLAG).getBoolean().or(false);
        final String quarantineLocation = storage.get(QUARANTINE_LOCATION).getString().orNull();

        LOGGER.debug("- quarantineLocation: {}", quarantineLocation);

        List<MalwareApplication> whitelistedApplications = readApplicationsWhitelist();
        List<MalwareFile> whitelistedFiles = readFilesWhitelist();
        AntivirusConfig antivirusConfig = new AntivirusConfig(applicationsMonitoringEnabled, filesMonitoringEnabled,
                quarantineInfectedApplication, quarantineInfectedFile, deleteInfectedApplication,
                deleteInfectedFile, whitelistedApplications, whitelistedFiles, quarantineLocation);

        LOGGER.debug("- end - antivirusConfig: {}", antivirusConfig);
        return antivirusConfig;
    }

    /**
     * Reads the two monitoring flags straight from storage instead of building a full config; true
     * if either is set.
     */
    public boolean isAntivirusEnabled() {
        boolean filesMonitoringEnabled = storage.get(FILES_MONITORING_FLAG).getBoolean().or(false);
        return filesMonitoringEnabled || storage.get(APPLICATIONS_MONITORING_FLAG).getBoolean().or(false);
    }

    /**
     * True once the Antivirus section holds any entry at all, whatever its values.
     */
    public boolean isAntivirusPayloadApplied() {
        return storage.section(ANTIVIRUS_SECTION).size() > 0;
    }
}
