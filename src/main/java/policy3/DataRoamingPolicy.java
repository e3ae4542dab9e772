/*
 * Subclass of the featurecontrol DataRoamingPolicy. It passes the same four dependencies to the
 * parent and only replaces the settings key with "data_roaming0"; all reading and writing is
 * inherited.
 */
package policy3;

import android.content.Context;
import android.os.Handler;

import javax.inject.Inject;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.featurecontrol.TimedValueCache;

public class DataRoamingPolicy  extends net.quaritor.mobicontrol.featurecontrol.policies.DataRoamingPolicy {

    @Inject
    public DataRoamingPolicy(
            final Context context,
            final Handler handler,
            final TimedValueCache timedValueCache,
            final SecureSettingsManager settingsManager) {

        super(context, handler, timedValueCache, settingsManager);
    }

    @Override
    protected String getSettingName() {
        return "data_roaming0";
    }

}
