/*
 * Base64 setting feature for the ShortRestrictionMessage key; its third base argument is the
 * SHORT_RESTRICTION_MESSAGE string resource. Applying a value writes it to StringPreferenceStore
 * as the name, and the current state is read back from the same store.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import strings.StringKey;
import strings.StringRetriever;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.Base64SettingFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

public class ShortRestrictionMessageFeature extends Base64SettingFeature {
    private final StringPreferenceStore messageStore;

    @Inject
    protected ShortRestrictionMessageFeature(final SettingsStorage settingsStorage,
                                             final StringPreferenceStore messageStore,
                                             final StringRetriever stringRetriever) {
        super(settingsStorage,
                DeviceFeature.createKey("ShortRestrictionMessage"),
                stringRetriever.getString(StringKey.SHORT_RESTRICTION_MESSAGE));
        this.messageStore = messageStore;
    }

    @Override
    protected void applyValue(final String value) {
        messageStore.setName(value);
    }

    @Override
    public String currentFeatureState() {
        // Reports what the message store holds rather than the stored setting, so it reflects what
        // applyValue last wrote there.
        return messageStore.getName();
    }
}
