/*
 * Links the DisableRoamingDataUsage feature to the DATA_ROAMING setting through
 * ObservableSettingFeature. As a singleton message-bus subscriber, it also accepts COPE
 * device-feature-control messages. Each message carries an integer state, which is mapped to a
 * RestrictionStatus, applied through changeFeatureState, and then saved under the feature key so
 * the stored value follows the last accepted message.
 */
package devicepolicy2;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.RestrictionStatus;
import app.featurecontrol.SettingsStore;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

@Singleton
@Subscriber
public class RoamingDataRestriction extends ObservableSettingFeature {
    private static final Logger LOG76 = LoggerFactory.getLogger(RoamingDataRestriction.class);
    /**
     * Kept here because onStateChanged writes the raw state code back to storage itself.
     */
    private final SettingsStorage settingsStorage4;

    @Inject
    public RoamingDataRestriction(SettingsStorage settingsStorage,
                                  final SettingsStore settingsStore) {
        super(settingsStorage, DeviceFeature.createKey("DisableRoamingDataUsage"), SettingsKey.DATA_ROAMING, settingsStore);
        this.settingsStorage4 = settingsStorage;
    }

    /**
     * Only messages whose action is DisableRoamingDataUsage reach this handler.
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.COPE_DEVICE_FEATURE_CONTROL", action = "DisableRoamingDataUsage"))
    public void onStateChanged(Message2 message) {
        int stateCode = message.getExtras().getInt("state");
        RestrictionStatus enforcementTarget = RestrictionStatus.valueOf(stateCode);
        // Codes that map to UNKNOWN are logged and dropped before anything is applied or stored.
        if (enforcementTarget == RestrictionStatus.UNKNOWN) {
            LOG76.error("Unknown state value {}", stateCode);
            return;
        }
        applyState(enforcementTarget);
        // Runs even when applying failed, because applyState logs a FeatureControlException
        // instead of rethrowing it. The stored value is the original integer code, not the enum.
        settingsStorage4.setValue(getFeatureKey(), StorageValue.of(stateCode));
    }

    private void applyState(RestrictionStatus enforcementTarget) {
        try {
            changeFeatureState(enforcementTarget);
        } catch (FeatureControlException e) {
            LOG76.error("", e);
        }
    }
}
