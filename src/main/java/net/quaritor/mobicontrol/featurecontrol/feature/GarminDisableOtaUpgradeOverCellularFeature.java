/*
 * Blocks OS update downloads over mobile data by sending an ordered broadcast with two boolean
 * extras, both set to the inverse of the feature state, so enabling the feature sends false for
 * mobile and for roaming download. The stored setting defaults to false, and the only handling of
 * the reply is logging the result of the ordered broadcast.
 */
package net.quaritor.mobicontrol.featurecontrol.feature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.DefaultableBooleanFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;

/**
 * Disables OS updates over celluar network. If the feature is set
 * <code>true</code> then OS updates won't be available over cellular network.
 */
public class GarminDisableOtaUpgradeOverCellularFeature extends DefaultableBooleanFeature {
    private static final boolean ENABLE_LOGGING = false;
    private static final String ACTION_SET_DOWNLOAD_OVER_MOBILE_CONFIG = "com.garmin.intent.action.SET_DOWNLOAD_OVER_MOBILE_CONFIG";
    private static final String EXTRA_ALLOW_DOWNLOAD_OVER_MOBILE = "allow_download_over_mobile";
    private static final String EXTRA_ALLOW_ROAMING_DOWNLOAD = "allow_roaming_download";

    private static final Logger LOGGER = LoggerFactory.getLogger(GarminDisableOtaUpgradeOverCellularFeature.class);

    private final Context context;

    /**
     * Passed as the final result receiver of the ordered broadcast, so it runs after every other
     * receiver and logs the result data and code they left behind.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            if (ACTION_SET_DOWNLOAD_OVER_MOBILE_CONFIG.equals(intent.getAction())) {
                LOGGER.debug("result data = {}, result code = {}", getResultData(), getResultCode());
            }
        }
    };

    @Inject
    protected GarminDisableOtaUpgradeOverCellularFeature(final Context context, final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("BlockOsUpgradeOverCellular"), false);
        this.context = context;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureControlException {
        final Intent intent = new Intent(ACTION_SET_DOWNLOAD_OVER_MOBILE_CONFIG);
        // Both extras carry the negation: enabled true means downloads over mobile and while
        // roaming are disallowed.
        intent.putExtra(EXTRA_ALLOW_DOWNLOAD_OVER_MOBILE, !enabled);
        intent.putExtra(EXTRA_ALLOW_ROAMING_DOWNLOAD, !enabled);
        // Activity.RESULT_OK is the initial result code, so if no receiver changes it, the logging
        // receiver sees RESULT_OK. No permission is required of receivers.
        context.sendOrderedBroadcast(intent, null, broadcastReceiver, null, Activity.RESULT_OK, null, null);
    }
}
