package app.customdata;

import com.google.inject.Inject;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import kotlin.text.StringsKt;

public final class CustomDataAlertParser extends AbstractCustomDataAlertParser {
    private final SettingsStorage settings;

    @Inject
    public CustomDataAlertParser(CustomDataManager customDataManager, SettingsStorage settingsStorage) {
        super(customDataManager);
        this.settings = settingsStorage;
    }

    @Override
    protected String resolveAlertValue(String alertId) {
        String customDataEntry;
        // Ids for which StringsKt.toIntOrNull gives null or a negative number resolve to null, so no condition
        // is built.
        Integer alertIndex = StringsKt.toIntOrNull(alertId);
        if (alertIndex != null) {
            if (alertIndex.intValue() >= 0) {
                // Alert definitions are stored in the "Alert" settings section.
                SettingsSection section = this.settings.getSection("Alert");

                // Reads the EX field of the alert definition stored under "I<id>".
                customDataEntry = section.getEntry("I" + alertId).asString().or("");
                return new KeyValueStore(customDataEntry).getString("EX");
            }
        }
        return null;
    }
}
