/*
 * Device feature that turns incoming SMS off or on by writing 1 or 0 to the sms_mt_off system
 * setting, and reads that same setting back to report its state. The SettingsBooleanFeature base
 * class is given the storage and the DisableIncomingSms key.
 */
package garvanix;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableIncomingSmsFeature extends SettingsBooleanFeature {

    private static final String SMS_OFF_KEY = "sms_mt_off";

    private final Context context;

    @Inject
    public DisableIncomingSmsFeature(Context context,  SettingsStorage storage) {
        super(storage, DeviceFeature.createKey("DisableIncomingSms"));
        this.context = context;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        // Writing to Settings.System needs permission to modify system settings; without it the
        // platform call throws.
        if(enabled) {
            Settings.System.putInt(context.getContentResolver(), SMS_OFF_KEY, 1);
        } else {
            Settings.System.putInt(context.getContentResolver(), SMS_OFF_KEY, 0);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Falls back to 0 when the setting was never written, so the feature reports off; only an
        // exact 1 counts as on.
        int result = Settings.System.getInt(context.getContentResolver(), SMS_OFF_KEY, 0);
        return result==1;
    }
}
