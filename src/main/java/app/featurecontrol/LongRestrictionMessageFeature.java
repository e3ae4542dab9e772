/*
 * Keeps a Base64SettingFeature on the LongRestrictionMessage key and hands each applied value to
 * the injected StringPreferenceStore.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.Base64SettingFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class LongRestrictionMessageFeature extends Base64SettingFeature {
    private static final String emptyMessage = "";
    private final StringPreferenceStore messageStore;

    @Inject
    protected LongRestrictionMessageFeature(SettingsStorage settingsStorage, StringPreferenceStore messageStore) {
        super(settingsStorage, DeviceFeature.createKey("LongRestrictionMessage"), emptyMessage);
        this.messageStore = messageStore;
    }

    @Override
    protected void applyValue(String value) {
        messageStore.setValue(value);
    }

    @Override
    public String currentFeatureState() {
        // The current state comes from messageStore, not from settings storage, so it reflects the
        // last applyValue call or whatever the store already held.
        return messageStore.getValue();
    }
}
