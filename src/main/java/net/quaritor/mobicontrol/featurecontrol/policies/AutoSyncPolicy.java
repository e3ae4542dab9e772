/*
 * Enforces a roaming restriction on the device-wide master auto-sync switch. The constructor
 * registers a sync status observer, and every sync settings or active-sync change hands the
 * current roaming state and the shared paramInfo to the base class's enforceRoamingState.
 * enforceRoaming acts only when the policy's settings-enabled flag is false. While roaming, it
 * posts a message if master sync is on or a sync is running. When not roaming, it posts a
 * different message. writeRoamingSetting flips the master switch and enforceDeviation cancels the
 * running sync.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Handler;

import com.google.inject.Inject;

import app.featurecontrol.TimedValueCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import policy3.PolicyParam;

public class AutoSyncPolicy extends RoamingPolicyBase {
    private static final Logger LOG = LoggerFactory.getLogger(AutoSyncPolicy.class);

    private final PolicyParamInfo paramInfo = new PolicyParamInfo(
            PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC);

    /**
     * The `which` mask is ignored, so any change re-evaluates the policy against the current
     * roaming state.
     */
    private final SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            getLogger().debug("settings/actions changed.");
            enforceRoamingState(isRoaming(), paramInfoOf(AutoSyncPolicy.this));
        }
    };

    @Inject
    public AutoSyncPolicy(final Context context, final Handler taskHandler, final TimedValueCache timedValueCache) {
        super(context, taskHandler, timedValueCache);
        // Combining the settings and active flags means a re-check fires both when the master
        // switch is toggled and when a sync starts or stops.
        ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS |
                        ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver);
    }

    private static PolicyParamInfo paramInfoOf(final AutoSyncPolicy autoSyncPolicy) {
        return autoSyncPolicy.paramInfo;
    }

    private static Logger getLogger() {
        return LOG;
    }

    @Override
    public void writeRoamingSetting(Context context, boolean enable) {
        ContentResolver.setMasterSyncAutomatically(enable);
        LOG.info("enabled={}", String.valueOf(enable));
    }

    @Override
    protected void enforceDeviation() {
        // getCurrentSync returns null when nothing is syncing, and only that single reported sync
        // is cancelled.
        SyncInfo currentSync = ContentResolver.getCurrentSync();
        if (currentSync != null) {
            ContentResolver.cancelSync(currentSync.account, currentSync.authority);
        }
    }

    @Override
    protected PolicyParamInfo getPolicyState() {
        return paramInfo;
    }

    @Override
    public boolean isRoamingSettingEnabled(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }

    @Override
    protected void enforceRoaming(Context context, boolean isRoaming, PolicyParamInfo policyParamInfo) {
        // A null info or a true settings-enabled flag skips all checks, so enforcement happens
        // only while the setting is disallowed.
        if (policyParamInfo != null && !policyParamInfo.isSettingsEnabledFlag()) {
            LOG.debug("checking for policy conflict and deviations");
            if (isRoaming) {
                LOG.info("isMobileDataActive={}", String.valueOf(isMobileDataActive()));
                // Either condition counts as a deviation: the master switch is still on, or a sync
                // is already in progress even if the switch is off.
                if (isRoamingSettingEnabled(getContext()) || ContentResolver.getCurrentSync() != null) {
                    sendMessage(-559087615, context);
                }
            } else {
                // Leaving roaming posts a different message code, unconditionally.
                sendMessage(-559087613, context);
            }
        }
    }
}
