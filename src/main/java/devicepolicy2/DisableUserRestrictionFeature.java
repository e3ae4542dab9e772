/*
 * Configures GlobalSettingsManager with the admin component, the context and DevicePolicyManager,
 * and overrides only the value it treats as disabled.
 */
package devicepolicy2;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.GlobalSettingsManager;

public class DisableUserRestrictionFeature extends GlobalSettingsManager {

    @Inject
    public DisableUserRestrictionFeature(@Admin ComponentName cn,
                                         Context context,
                                         DevicePolicyManager dpm) {
        super(cn, context, dpm);
    }

    @Override
    public String getDisabledValue() {
        return String.valueOf(7);
    }
}
