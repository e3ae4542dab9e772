/*
 * Controls whether date and time changes are allowed, with its state stored under the
 * DisableDateTimeChange settings key. The feature state is the inverse of the policy flag:
 * enabling the feature turns date and time changes off, and reading the state negates the policy's
 * current value.
 */
package policy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.datetime.DateTimePolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Knox implementation of the DisableDateTimeChange feature.
 */
public class DateTimeChangeFeature extends SettingsBooleanFeature {
    private final DateTimePolicy dateTimePolicy;

    @Inject
    public DateTimeChangeFeature(SettingsStorage settingsStorage, DateTimePolicy dateTimePolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableDateTimeChange"));
        this.dateTimePolicy = dateTimePolicy;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        // For example, enable=true logs false, sets the policy flag to false, and afterwards
        // currentFeatureState reports true.
        LogRegistry.register(new LogEntry("DisableDateTimeChange", !enable));
        this.dateTimePolicy.setDateTimeChangeEnabled(!enable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return !this.dateTimePolicy.isDateTimeChangeEnabled();
    }
}
