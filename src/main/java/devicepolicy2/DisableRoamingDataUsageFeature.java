/*
 * Reports roaming state from the Global.DATA_ROAMING setting. Wanted states go out as bus messages
 * to an outside agent; this class does not change the setting itself.
 */
package devicepolicy2;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.EnumFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

import app.featurecontrol.RestrictionStatus;

import app.settings.SettingsStorage;

import agent.messaging.DeviceOwnerServiceWrapper;

public class DisableRoamingDataUsageFeature extends EnumFeature {

    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 0;
    private static final Logger LOG = LoggerFactory.getLogger(DisableRoamingDataUsageFeature.class);
    private final DeviceOwnerServiceWrapper messageSender;

    private final Context context;

    @Inject
    public DisableRoamingDataUsageFeature(SettingsStorage settingsStorage,
                                          Context context,
                                          DeviceOwnerServiceWrapper messageSender) {
        super(settingsStorage, DeviceFeature.createKey("DisableRoamingDataUsage"), DEFAULT_STATE);
        this.messageSender = messageSender;
        this.context = context;
    }

    @Override
    public boolean isEnabled() {
        int enabled;
        try {
            // A missing DATA_ROAMING setting is logged and treated as STATE_ON (1), so isEnabled
            // then returns false, the same as a stored 1.
            enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING);
        } catch (Settings.SettingNotFoundException e) {
            LOG.warn("error", e);
            enabled = STATE_ON;
        }
        // Only the value 0 counts as enabled; 1 gives false.
        return enabled == STATE_OFF;
    }

    @Override
    protected void changeFeatureState(RestrictionStatus desiredState) {
        // Only the numeric code of the status leaves this class, and no local setting is written.
        sendStateToAgent(desiredState.getCode());
    }

    /**
     * Packs the code under "state" in a bundle, addressed with the COPE feature-control action and
     * the feature name. The log line says "successfully sent" or "failed to send" based only on
     * messageSender.isSupported(message), and nothing is returned to the caller.
     */
    private void sendStateToAgent(int desiredState) {
        MessageBundle bundle = new MessageBundle();
        bundle.putInt("state", desiredState);
        Message2 message = new Message2("net.quaritor.mobicontrol.COPE_DEVICE_FEATURE_CONTROL", "DisableRoamingDataUsage", bundle);
        String results = messageSender.isSupported(message) ? "successfully sent" : "failed to send";
        LOG.debug("{} {} to outside agent", results, "DisableRoamingDataUsage");
    }
}
