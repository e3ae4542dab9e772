/*
 * Stores one boolean under a fixed settings key that says whether the corporate profile
 * notification must be shown, and reads it back with false as the default when unset.
 * SetupWizardCompleteHandler sets it true when it shows the setup notification and false on
 * enrollment success. It reads the flag at post-startup to show the notification again.
 */
package app.kickoff;

import app.logging.ProvisioningLogMarker;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorpProfileNotificationFlag {
    private static final String storageName = "OompStartup";
    private static final String flagName = "CorpProfileNotificationRequired";
    private static final Logger log = LoggerFactory.getLogger(CorpProfileNotificationFlag.class);
    private static final SettingsKey flagKey = SettingsKey.of(storageName, flagName);

    private final SettingsStorage storage;

    @Inject
    public CorpProfileNotificationFlag(SettingsStorage storage) {
        this.storage = storage;
    }

    public Boolean getCorpProfileNotificationRequired() {
        // An unset key reads as false.
        Boolean flag = storage.get(flagKey).asBoolean().or(Boolean.FALSE);
        log.debug("{} flag is set to {}", flagName, flag);
        return flag;
    }

    public void setCorpProfileNotificationRequired(Boolean flag) {
        log.debug(ProvisioningLogMarker.MARKER, "Setting {} flag to {}", flagName, flag);
        storage.put(flagKey, StorageValue.ofBoolean(flag));
    }
}
