/*
 * Turns the device browser off through the MDM manager while the feature is enabled. While it is
 * on, it listens on the local broadcast manager for a pause action that allows the browser again
 * and a resume action that blocks it once more. The enabled flag lives only in memory in
 * featureState, which currentFeatureState returns. The receiver checks that flag, so pause and
 * resume do nothing while the feature is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsStorage;

@Singleton
public class LgDisableBrowserFeature extends SettingsBooleanFeature {
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;
    private final LocalBroadcastManager receiverHelper;
    private boolean featureState;

    /**
     * Local broadcast action that allows the browser again while the feature is on.
     */
    @Deprecated
    private static final String ACTION_PAUSE_BROWSER = "net.quaritor.mobicontrol.feature.browser.pause";

    /**
     * Local broadcast action that disallows the browser again while the feature is on.
     */
    @Deprecated
    private static final String ACTION_RESUME_BROWSER = "net.quaritor.mobicontrol.feature.browser.resume";

    private final BroadcastReceiver browserReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(final Context context, final Intent intent) {
            // Ignored while the feature is off, so a stray resume cannot block a browser the
            // policy allows.
            if (!currentFeatureState()) {
                return;
            }
            if (ACTION_PAUSE_BROWSER.equals(intent.getAction())) {
                galbeRiaManager.setAllowBrowser(adminComponent, true);
            } else if (ACTION_RESUME_BROWSER.equals(intent.getAction())) {
                galbeRiaManager.setAllowBrowser(adminComponent, false);
            }
        }
    };

    @Inject
    public LgDisableBrowserFeature(LGMDMManager mdmManager, @Admin ComponentName componentName, SettingsStorage settingsStorage,
                            LocalBroadcastManager helper) {
        super(settingsStorage, DeviceFeature.createKey("DisableBrowser"));
        galbeRiaManager = mdmManager;
        adminComponent = componentName;
        receiverHelper = helper;
    }

    @Override
    public void setFeatureState(boolean enabled) {
        // Inverted: enabling the feature passes false, which disallows the browser.
        galbeRiaManager.setAllowBrowser(adminComponent, !enabled);
        // Must be set before the check below, which reads it through currentFeatureState.
        featureState = enabled;

        if (currentFeatureState()) {
            // Unregistering first keeps repeated enable calls from stacking registrations. The two
            // registerReceiver calls then add one filter per action for the same receiver.
            receiverHelper.unregisterReceiver(browserReceiver);
            receiverHelper.registerReceiver(browserReceiver, new IntentFilter(ACTION_PAUSE_BROWSER));
            receiverHelper.registerReceiver(browserReceiver, new IntentFilter(ACTION_RESUME_BROWSER));
        } else {
            receiverHelper.unregisterReceiver(browserReceiver);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return featureState;
    }
}
