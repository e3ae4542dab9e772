/*
 * Removes data left by an earlier license when the agent starts with an antivirus payload. It
 * empties the quarantine folder, sends a Deactivate request to the license web service and deletes
 * the stored child license key. Cleanup runs only when the "Antivirus" settings section has keys
 * and a child license is stored. The deactivation request reads the child license, so it has to be
 * built before deleteChildLicense runs.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.ui.models.DeviceConfigurationModel;
import net.quaritor.mobicontrol.webserviceclient.WebserviceClient;
import net.quaritor.mobicontrol.webserviceclient.wr.WrSsAntivirusResponse;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.toggle.ToggleManager;

import app.agent2.PhoneIdentifiers;

import antivirus.services.AntivirusRequest;
import antivirus.services.ServicesStorage;

public class BdUpgradeHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdUpgradeHelper.class);
    private final SettingsStorage storage;
    private final WebserviceClient sotiServicesClient;
    private final DeviceConfigurationModel details;
    private final PhoneIdentifiers hardwareInfo;
    private final AntivirusConfigStorage antivirusConfigStorage;
    private final AntivirusLicenseStorage antivirusLicenseStorage;
    private final FileStoreApi fileSystem;
    private final FileOperationsApi fileCreator;
    private final SettingsStorage settingsStorage;

    @Inject
    public BdUpgradeHelper(SettingsStorage storage, WebserviceClient sotiServicesClient,
                           DeviceConfigurationModel details,
                           PhoneIdentifiers hardwareInfo,
                           AntivirusConfigStorage antivirusConfigStorage,
                           AntivirusLicenseStorage antivirusLicenseStorage,
                           FileStoreApi fileSystem,
                           FileOperationsApi fileCreator, SettingsStorage settingsStorage) {
        this.storage = storage;
        this.sotiServicesClient = sotiServicesClient;
        this.details = details;
        this.hardwareInfo = hardwareInfo;
        this.antivirusConfigStorage = antivirusConfigStorage;
        this.antivirusLicenseStorage = antivirusLicenseStorage;
        this.fileSystem = fileSystem;
        this.fileCreator = fileCreator;
        this.settingsStorage = settingsStorage;
    }

    private void deactivateWr() {
        AntivirusRequest activationRequest = getParams();
        // The response is typed as WrSsAntivirusResponse, but its result is not read here.
        sotiServicesClient.sendRequest(activationRequest
                , WrSsAntivirusResponse.class
                , "/DeviceLicenseServiceApp/DeviceLicenseService.svc/rest/Deactivate");
    }

    private void deleteChildLicense() {
        // Removes the child license entry stored under the "antivirus_license" section.
        storage.remove(SettingsKey.of("antivirus_license", "child_license_key"));
    }

    private void deleteQuarantinedContent() {
        // Deletes the quarantine folder with its contents, then recreates it empty in the same
        // parent. If recreation fails, the failure is only logged and the folder stays absent.
        String quarantineLocation = antivirusConfigStorage.get().getQuarantineLocation();
        File quarantineDir = new File(quarantineLocation);
        fileSystem.deleteRecursively(quarantineDir);
        try {
            fileCreator.createDirectoryIn(quarantineDir.getParentFile(), quarantineDir.getName());
        } catch (IOException e) {
            LOGGER.error("quarantined folder cannot be created", e);
        }
    }

    private AntivirusRequest getParams() {
        AntivirusRequest activationRequest;
        // The toggle selects the AntivirusRequest constructor argument: 2 when enabled, 1
        // otherwise.
        if (ToggleManager.isToggleEnabled("MC-79721")) {
            activationRequest = new AntivirusRequest(2);
        } else {
            activationRequest = new AntivirusRequest(1);
        }
        activationRequest.setAgentVersion(details.getAgentVersion());
        activationRequest.setDeviceId(hardwareInfo.getDeviceId());
        // A missing registration code or installation id is sent as an empty string rather than
        // left unset.
        activationRequest.setRegCode(storage.getValue(ServicesStorage.REG_CODE_KEY).getString().or(""));
        activationRequest.setInstallationId(storage.getValue(ServicesStorage.INSTALLATION_ID_KEY).getString().or(""));
        Optional<String> childLicenseKey = antivirusLicenseStorage.getChildLicense();
        // A stored key equal to "fakeKey" is treated as absent, which leaves the primary token
        // unset.
        if (childLicenseKey.isPresent() && !"fakeKey".equals(childLicenseKey.get())) {
            activationRequest.setPrimaryToken(childLicenseKey.get());
        }
        activationRequest.setSecondaryToken("");
        return activationRequest;
    }

    private boolean isAvPayloadPresent() {
        // True when the "Antivirus" settings section holds at least one key; an empty section
        // skips cleanup.
        return !settingsStorage.getSection("Antivirus").getKeys().isEmpty();
    }

    private boolean isChildLicensePresent() {
        return antivirusLicenseStorage.getChildLicense().isPresent();
    }

    private boolean shouldCleanup() {
        return isAvPayloadPresent() && isChildLicensePresent();
    }

    /**
     * Order matters here: deactivateWr builds its request from the child license, so deleting the
     * license first would send the request without a primary token.
     */
    void cleanAndDeactivateWebroot() {
        if (shouldCleanup()) {
            LOGGER.debug("cleaning up webroot contents");
            deleteQuarantinedContent();
            deactivateWr();
            deleteChildLicense();
        }
    }
}
