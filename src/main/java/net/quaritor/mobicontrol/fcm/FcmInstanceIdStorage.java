package net.quaritor.mobicontrol.fcm;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class FcmInstanceIdStorage {

    private static final SettingsKey instanceIdKey = SettingsKey.of("FCM", "InstanceId");

    private final SettingsStorage settingsStorage;

    @Inject
    public FcmInstanceIdStorage(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public Optional<String> getInstanceId() {
        return settingsStorage.getValue(instanceIdKey).asString();
    }

    void saveInstanceId(final String instanceId) {
        settingsStorage.setValue(instanceIdKey, StorageValue.of(instanceId));
    }
}
