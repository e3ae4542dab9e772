/*
 * Shared engine for roaming policies of the mobile-data and auto-sync param types. Subclasses read
 * and write the roaming preference and decide what each roaming check means. The constructor
 * creates a RoamingHandler on the given looper and posts registration of a phone state listener.
 * Each data-connection change, and each subclass trigger, runs enforceRoamingState, which hands
 * off to the subclass's enforceRoaming. enforceRoaming posts codes that dispatchMessage routes to
 * conflict handling, a non-roaming check, or lifting a setting the policy turned off. setEnabled
 * and the conflict path both go through applyRoamingState, which records the policy, uses the
 * re-enable flag to remember that the preference was on before it was forced off, and writes the
 * preference or cuts mobile data.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strings.CoreStrings;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import policy3.PolicyParam;
import policy3.PolicySetting;

public abstract class RoamingPolicyBase implements PolicySetting {
    private static final Logger logger = LoggerFactory.getLogger(RoamingPolicyBase.class);

    /**
     * Passed to writeRoamingSetting; !ENABLED_FLAG writes false.
     */
    protected static final boolean ENABLED_FLAG = true;

    /**
     * Codes for the RoamingHandler. Subclasses post them via sendMessage, and dispatchMessage
     * consumes exactly these four.
     */
    protected static final int MSG_ROAMING_CONFLICT = 0xDEAD0001;
    protected static final int MSG_MOBILE_DATA_CONFLICT = 0xDEAD0002;
    protected static final int MSG_ROAMING_CHECK = 0xDEAD0003;
    protected static final int MSG_NON_ROAMING_CHECK = 0xDEAD0004;

    private final Context context;
    private final Handler handler;
    private final TelephonyManager telephonyManager;

    protected RoamingPolicyBase(final Context context,
                                final Handler handler,
                                final TimedValueCache timedValueCache) {

        this.context = context;
        // May be null. The roaming and data-state queries then return false, and the listener is
        // not registered.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.handler = new RoamingHandler(handler.getLooper(), timedValueCache);

        // Posted, so the listener is created and registered on the handler's thread.
        registerPhoneStateListener(handler);
    }

    /**
     * Enforces Data/Mobile-data roaming preference to be in sync with current policy state.
     */
    protected synchronized void enforceRoamingState(final boolean isRoaming, final PolicyParamInfo policyState) {
        // Synchronized on this object, so phone-state callbacks and setting-observer callbacks do
        // not enforce at the same time. Other param types are ignored, and the API-context flag is
        // cleared after each pass.
        if (policyState != null &&
                (policyState.getParamType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC ||
                        policyState.getParamType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA)) {
            // Allowed and never disabled, so there is nothing to enforce.
            if (policyState.isNeverDisabled() && policyState.isSettingsEnabledFlag()) {
                return;
            }

            final String type = policyState.getParamType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC ? "SYNC" : "3G/DATA";
            logger.debug("type={}, isRoaming={} {}", type, isRoaming, policyState);
            enforceRoaming(context, isRoaming, policyState);
            policyState.setApiContextFlag(false);
        }
    }

    protected void sendMessage(int what, Object obj) {
        Message message = new Message();
        message.obj = obj;
        message.what = what;
        handler.sendMessage(message);
    }

    protected boolean isMobileDataActive() {
        // True only for a connected data state; suspended or connecting counts as inactive.
        return telephonyOrNull() != null && telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    protected boolean isRoaming() {
        return telephonyOrNull() != null && telephonyManager.isNetworkRoaming();
    }

    /**
     * Returns true without calling anything when data already matches. Otherwise it reaches the
     * ITelephony object through TelephonyManager's private getITelephony and reflectively invokes
     * enableDataConnectivity or disableDataConnectivity, returning that call's Boolean. Reflection
     * failures are logged and give false. Other runtime exceptions propagate, and the callers in
     * this document catch Exception around this call.
     */
    protected boolean setMobileDataEnabled(final boolean enabled) {
        final TelephonyManager t = telephonyOrNull();
        if (t == null) {
            return false;
        }

        final boolean isActive = isMobileDataActive();
        if (enabled == isActive) {
            logger.info("Mobile data already in sync'ed!");
            return true;
        }

        try {
            final Method tManager = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getITelephony");
            tManager.setAccessible(true);
            final Object tProxy = tManager.invoke(telephonyManager);

            if (tProxy != null) {
                // The methods are looked up on the proxy's runtime class, and setAccessible is
                // used because they may not be public.
                final Class<?> c = Class.forName(tProxy.getClass().getName());

                if (enabled) {
                    final Method mobileDataEnabledMethod = c.getDeclaredMethod("enableDataConnectivity");
                    mobileDataEnabledMethod.setAccessible(true);
                    Boolean res = (Boolean) mobileDataEnabledMethod.invoke(tProxy);
                    logger.debug("enableDataConnectivity() - invoked ITelephony.enableDataConnectivity(), status={}", res);
                    return res;
                } else {
                    final Method mobileDataDisabledMethod = c.getDeclaredMethod("disableDataConnectivity");
                    mobileDataDisabledMethod.setAccessible(true);
                    Boolean res = (Boolean) mobileDataDisabledMethod.invoke(tProxy);
                    logger.debug("enableDataConnectivity() - invoked ITelephony.disableDataConnectivity(), status={}", res);
                    return res;
                }
            }
        } catch (final ClassNotFoundException |
                       NoSuchMethodException |
                       InvocationTargetException |
                       IllegalAccessException e) {
            logError(e);
        }
        return false;
    }

    /**
     * Always forces the disallowed state, passing the current preference as the active value, then
     * lets the subclass cut any remaining deviation. The cache message depends on which conflict
     * code arrived.
     */
    private void handleRoamingConflict(final Message msg, final TimedValueCache timedValueCache) {
        if (applyRoamingState(false, isRoamingSettingEnabled(context), getPolicyState())) {
            logger.info("Roaming policy conflict detected and re-enforced");
            timedValueCache.updateValue(context.getString(msg.what == MSG_MOBILE_DATA_CONFLICT
                    ? CoreStrings.MOBILE_DATA_ROAMING_POLICY_REENFORCED
                    : CoreStrings.ROAMING_POLICY_REENFORCED));
        }
        enforceDeviation();
    }

    private void liftAutoSyncWhenNotRoaming() {
        // While not roaming and disallowed, a preference the policy turned off (re-enable set) is
        // turned back on. The flag is cleared first, so the write happens once.
        if (!isRoaming() && !getPolicyState().isSettingsEnabledFlag()) {
            logger.debug("Mobile roaming not active");

            if (getPolicyState().shouldReEnablePhysical() && !isRoamingSettingEnabled(context)) {
                // not roaming, physical re-enable, value disabled
                getPolicyState().setReEnablePhysical(false);

                writeRoamingSetting(context, ENABLED_FLAG);
                logger.info("Auto sync disabled lifted while non-roaming");
            }
        }
    }

    private void disableDataWhenNotRoaming(TimedValueCache timedValueCache) {
        // Disallowed policy with the preference still on: the preference is written off and the
        // re-enforced message is cached.
        if (!getPolicyState().isSettingsEnabledFlag() && isRoamingSettingEnabled(context)) {
            writeRoamingSetting(context, !ENABLED_FLAG);
            timedValueCache.updateValue(context.getString(CoreStrings.MOBILE_DATA_ROAMING_POLICY_REENFORCED));
            logger.info("Data roaming disabled while non-roaming");
        }
    }

    /**
     * Returns false for unknown codes, so the Handler's default handleMessage runs.
     */
    private boolean dispatchMessage(final Message msg, final TimedValueCache timedValueCache) {
        switch (msg.what) {
            case MSG_MOBILE_DATA_CONFLICT:
            case MSG_ROAMING_CONFLICT:
                handleRoamingConflict(msg, timedValueCache);
                break;
            case MSG_NON_ROAMING_CHECK:
                disableDataWhenNotRoaming(timedValueCache);
                break;
            case MSG_ROAMING_CHECK:
                liftAutoSyncWhenNotRoaming();
                break;
            default:
                return false;
        }
        return true;
    }

    private void registerPhoneStateListener(final Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (telephonyManager != null) {
                    // Listens for data connection state and data activity; only
                    // onDataConnectionStateChanged is overridden.
                    telephonyManager.listen(new RoamingPhoneStateListener(), PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);
                }
            }
        });
    }

    private static void logError(final Exception e) {
        logger.error("err, e={}", e.getMessage());
    }

    private void enableRoamingPreference() {
        // Writes only when the preference is currently off.
        if (!isRoamingSettingEnabled(context)) {
            writeRoamingSetting(context, ENABLED_FLAG);
            logger.info("enabled preference!");
        }
    }

    /**
     * Applies roaming enforcement to given policyState (@Param policyState)
     */
    protected boolean applyRoamingState(final boolean isEnabled,
                                        final boolean isActive,
                                        final PolicyParamInfo policyState) {
        // Returns false and changes nothing for a null state or a non-roaming param type, which
        // makes setEnabled throw. Example: the policy allows roaming, the preference is on, and
        // applyRoamingState(false, true, state) is called. The policy differs, so the API-context
        // and settings flags are set, re-enable becomes true and disableDataOnConflict writes the
        // preference off. A later applyRoamingState(true, false, state) sees re-enable set, clears
        // it and writes the preference back on.
        if (policyState != null &&
                (policyState.getParamType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_AUTO_SYNC ||
                        policyState.getParamType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA)) {
            synchronized (policyState.getSyncLock()) {
                // When disallowing, a pending re-enable survives only if the preference is on now.
                if (!isEnabled && policyState.shouldReEnablePhysical()) {
                    policyState.setReEnablePhysical(isActive);
                }

                if (policyState.isEnabledFlag() != isActive) {
                    policyState.setEnabledFlag(isActive);
                }

                if (!isEnabled && policyState.isNeverDisabled()) {
                    policyState.setNeverDisabled(false);
                }

                logger.debug("enabled={}, enabledPhysical={} {}", isEnabled, isActive, policyState);
                logger.info("isRoaming={}, isMobileDataActive={}", isRoaming(), isMobileDataActive());

                // A policy change. The else branch covers a repeated disallow while the preference
                // is still on.
                if (isEnabled != isConfigured()) {
                    policyState.setApiContextFlag(true);
                    policyState.setSettingsEnabledFlag(isEnabled);
                    if (!isEnabled && isActive) {
                        policyState.setReEnablePhysical(true);
                        disableDataOnConflict(policyState);
                    } else if (isEnabled && !isActive && policyState.shouldReEnablePhysical()) {
                        policyState.setReEnablePhysical(false);
                        enableRoamingPreference();
                    }
                } else if (isActive && !isEnabled) {
                    disableDataOnConflict(policyState);
                }
            }
            return true;
        }
        return false;
    }

    private void disableDataOnConflict(final PolicyParamInfo policyState) {
        // Data is cut only for the mobile-data param type and only while connected. A failure
        // there is logged, and the preference write still stands.
        if (isRoamingSettingEnabled(context)) {
            writeRoamingSetting(context, !ENABLED_FLAG);
            logger.info("disabled preference!");
        }
        if (policyState.getParamType() == PolicyParam.POLICY_PARAM_ROAMING_MOBILE_DATA && isMobileDataActive()) {
            try {
                setMobileDataEnabled(false);
            } catch (final Exception e) {
                logger.error("Failed disabling mobile data connectivity, err={}", e);
            }
        }
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public PolicyParam getParam() {
        return getPolicyState().getParamType();
    }

    @Override
    public void reset() {
        getPolicyState().setSettingsEnabledFlag(true);
        // Returns to the allowed policy and syncs the cached flag with the preference.
        getPolicyState().setEnabledFlag(isRoamingSettingEnabled(context));
    }

    @Override
    public boolean isEnabled() {
        // Reports the stored preference, not whether data is flowing.
        return isRoamingSettingEnabled(context);
    }

    @Override
    public void setEnabled(boolean isEnabled) throws FeatureControlException {
        if (!applyRoamingState(isEnabled, isRoamingSettingEnabled(getContext()), getPolicyState())) {
            throw new FeatureControlException("Unable to set/alter roaming preferences & settings");
        }
    }

    @Override
    public boolean isConfigured() {
        // True means the policy allows roaming.
        return getPolicyState().isSettingsEnabledFlag();
    }

    public abstract boolean isRoamingSettingEnabled(final Context context);

    public abstract void writeRoamingSetting(final Context context, final boolean isEnabled);

    protected abstract PolicyParamInfo getPolicyState();

    protected abstract void enforceRoaming(final Context context,
                                           final boolean isRoaming,
                                           final PolicyParamInfo policyState);

    protected abstract void enforceDeviation();

    private final class RoamingHandler extends Handler {
        /**
         * Every message goes to dispatchMessage with the cache given to the constructor; msg.what
         * is logged first.
         */
        private RoamingHandler(final Looper looper, final TimedValueCache timedValueCache) {
            super(looper, new Handler.Callback() {
                @Override
                public boolean handleMessage(final Message msg) {
                    logger.info("msg.what={}", msg.what);
                    return RoamingPolicyBase.this.dispatchMessage(msg, timedValueCache);
                }
            });
        }
    }

    private class RoamingPhoneStateListener extends PhoneStateListener {
        private String dataStateName(final int state) {
            switch (state) {
                case TelephonyManager.DATA_CONNECTED:
                    return "DATA_CONNECTED";
                case TelephonyManager.DATA_SUSPENDED:
                    return "DATA_SUSPENDED";
                case TelephonyManager.DATA_CONNECTING:
                    return "DATA_CONNECTING";
                case TelephonyManager.DATA_DISCONNECTED:
                    return "DATA_DISCONNECTED";
                default:
                    // Unrecognized values are logged with their number.
                    return "UNKNOWN_DATA_STATE (int value)=" + state;
            }
        }

        @Override
        public void onDataConnectionStateChanged(final int state, final int networkType) {
            logger.info("state={}, networkType={}", dataStateName(state), networkType);
            // Each data connection change re-runs enforcement with the current roaming status;
            // state and networkType are only logged.
            enforceRoamingState(isRoaming(), getPolicyState());
        }
    }

    private TelephonyManager telephonyOrNull() {
        // Logs every time a null manager is hit, and the callers then return false.
        if (telephonyManager == null) {
            logger.error("TelephonyManager is null");
            return null;
        }
        return telephonyManager;
    }
}
