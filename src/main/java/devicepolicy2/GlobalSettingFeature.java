/*
 * Enforces one Android global setting as a boolean feature. setFeatureState writes "1" or "0"
 * through DevicePolicyManager, optionally inverted, and while the feature is on a ContentObserver
 * watches the setting. currentFeatureState reads the setting straight from Settings.Global with
 * the same inversion, so the stored value and the device can be compared. The constructors differ
 * only in the default and fallback values handed to SettingsBooleanFeature.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class GlobalSettingFeature extends SettingsBooleanFeature {

    private static final Logger log = LoggerFactory.getLogger(GlobalSettingFeature.class);

    private final ComponentName adminComponent;
    private final DevicePolicyManager devicePolicyManager;
    private final String settingName;
    private final Context context;
    private final boolean inverted;

    // Re-applies the policy when the setting is changed from outside
    private final ContentObserver settingObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Changes reported as self changes are ignored, so only outside edits trigger apply,
            // which comes from the base class. A failure is only logged, because the callback has
            // no caller to throw to.
            if (!selfChange) {
                try {
                    apply();
                } catch (FeatureControlException e) {
                    log.error("Failed to revert change", e);
                }
            }

            super.onChange(selfChange);
        }
    };

    public GlobalSettingFeature(@Admin ComponentName adminComponent,
                                SettingsStorage storage,
                                SettingsKey key,
                                DevicePolicyManager devicePolicyManager,
                                Context context,
                                String settingName,
                                boolean inverted) {
        // This overload fixes the default state at Boolean.FALSE.
        this(adminComponent, storage, key, devicePolicyManager, context, Boolean.FALSE, settingName, inverted);
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        try {
            // Example: with inverted true, enabling the feature writes "0" to the setting and
            // disabling writes "1".
            boolean state = this.inverted ? !enable : enable;

            devicePolicyManager.setGlobalSetting(adminComponent, settingName, state ? "1" : "0");

            ContentResolver resolver = this.context.getContentResolver();

            // The observer follows the feature, not the written value. It is registered for the
            // setting's URI whenever enable is true, even if inversion wrote "0", and removed when
            // enable is false.
            if (enable) {
                resolver.registerContentObserver(Settings.Global.getUriFor(settingName), false, settingObserver);
            } else {
                resolver.unregisterContentObserver(settingObserver);
            }
        } catch (SecurityException e) {
            // setGlobalSetting requires device-owner rights and throws SecurityException without
            // them; that exception is logged and rethrown as a FeatureControlException.
            log.warn("Failed to set state, maybe we're not device owner?", e);
            throw new FeatureControlException(e);
        }
    }

    public GlobalSettingFeature(@Admin ComponentName adminComponent,
                                SettingsStorage storage,
                                SettingsKey key,
                                DevicePolicyManager devicePolicyManager,
                                Context context,
                                Boolean defaultState,
                                String settingName,
                                boolean inverted) {
        super(storage, key, defaultState);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.settingName = settingName;
        this.context = context;
        this.inverted = inverted;
    }

    public GlobalSettingFeature(@Admin ComponentName adminComponent,
                                SettingsStorage storage,
                                SettingsKey key,
                                DevicePolicyManager devicePolicyManager,
                                Context context,
                                Boolean defaultState,
                                Boolean fallbackState,
                                String settingName,
                                boolean inverted) {

        super(storage, key, defaultState, fallbackState);
        this.adminComponent = adminComponent;
        this.devicePolicyManager = devicePolicyManager;
        this.settingName = settingName;
        this.context = context;
        this.inverted = inverted;
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // An unset setting yields null, which does not equal "1" and so reads as false before
        // inversion. With inverted true, an unset setting therefore reports the feature as
        // enabled.
        String currentValue = Settings.Global.getString(context.getContentResolver(), settingName);
        boolean enabled = "1".equals(currentValue);
        return this.inverted ? !enabled : enabled;
    }
}
