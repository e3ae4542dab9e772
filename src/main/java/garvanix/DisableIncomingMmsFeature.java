/*
 * Device feature that turns incoming MMS off or on by writing 1 or 0 to the mms_mt_off system
 * setting, and reads that same setting back to report its state. The SettingsBooleanFeature base
 * class is given the storage and the DisableIncomingMms key.
 */
package garvanix;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableIncomingMmsFeature extends SettingsBooleanFeature {

    private static final String MMS_OFF_KEY = "mms_mt_off";

    private final Context context;

    @Inject
    public DisableIncomingMmsFeature(Context context, SettingsStorage storage) {
        super(storage, DeviceFeature.createKey("DisableIncomingMms"));
        this.context = context;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        if(enabled) {
            // Writing to Settings.System needs permission to modify system settings; without it
            // the platform call throws.
            Settings.System.putInt(context.getContentResolver(), MMS_OFF_KEY, 1);
        } else {
            Settings.System.putInt(context.getContentResolver(), MMS_OFF_KEY, 0);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // A missing setting reads as 0, so the feature reports off until a 1 is written; any value
        // other than 1, such as 2, also reads as off.
        int result = Settings.System.getInt(context.getContentResolver(), MMS_OFF_KEY, 0);
        return result==1;
    }
}
