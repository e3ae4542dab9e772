/*
 * Shared engine for radio on/off policies (Bluetooth, Wi-Fi). Subclasses supply the policy state,
 * adapter availability, the physical on-state and the switch itself. setEnabled records the policy
 * through updateRadioState and, when the radio disagrees, switches it via applyRadioState. The
 * re-enable flag remembers that the radio was on before it was forced off, so allowing it again
 * restores it. Subclass receivers call reenforceOnDeviation, which posts a conflict message to a
 * private handler that switches the radio back off. applyRadioState sets an API-context flag that
 * reenforceOnDeviation consumes, so this class's own switching is not taken for a deviation.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util2.Preconditions2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import strings.CoreStrings;
import app.featurecontrol.FeatureControlException;
import app.featurecontrol.TimedValueCache;
import policy3.PolicyParam;
import policy3.PolicySetting;

public abstract class RadioPolicyBase implements PolicySetting {
    /**
     * The only message codes the private handler consumes; msg.what also selects which re-enforced
     * string is written to the cache.
     */
    private static final int MSG_BLUETOOTH_CONFLICT = 0xDEAD0001;
    private static final int MSG_WIFI_CONFLICT = 0xDEAD0002;

    private static final Logger logger = LoggerFactory.getLogger(RadioPolicyBase.class);

    private final Handler handler;
    private final Context context;

    protected RadioPolicyBase(final Context context, final Handler handler, final TimedValueCache timedValueCache) {
        Preconditions2.checkNotNullWithMessage(context, "context parameter can't be null.");
        this.context = context;
        // A private Handler on the supplied handler's looper processes conflict messages, so the
        // supplied handler must be non-null.
        this.handler = new Handler(handler.getLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_BLUETOOTH_CONFLICT:
                            case MSG_WIFI_CONFLICT:
                                // Re-checked on the looper thread. The radio is switched off only
                                // if it is still on and the policy (isConfigured false) disallows
                                // it. The message counts as handled either way.
                                if (isRadioEnabled() && !isConfigured()) {
                                    if (applyRadioState(false, getPolicyState())) {
                                        logger.info("- Policy conflict detected and re-enforced \n{}", getPolicyState());
                                        timedValueCache.updateValue(getContext().getString(msg.what == MSG_BLUETOOTH_CONFLICT
                                                ? CoreStrings.BLUETOOTH_POLICY_REENFORCED
                                                : CoreStrings.WIFI_POLICY_REENFORCED));
                                    }
                                }
                                return true;
                            default:
                                return false;
                        }
                    }
                });
    }

    private void sendMessage(final int what, final Object obj) {
        if (handler != null) {
            final Message msg = new Message();
            msg.obj = obj;
            msg.what = what;
            handler.sendMessage(msg);
        }
    }

    /**
     * Example: the policy allows the radio, the radio is on, and setEnabled(false) is called.
     * isEnabled differs from isConfigured, so the settings flag becomes false, re-enable is set
     * and applyRadioState(false) switches the radio off. A later setEnabled(true) with the radio
     * still off sees re-enable set, clears it and calls applyRadioState(true). Returns true when
     * nothing needs switching.
     */
    private boolean updateRadioState(boolean isEnabled, PolicyParamInfo policyState) {
        // check and update physical state of radio
        boolean isActive = isRadioEnabled();
        boolean isReEnable = policyState.shouldReEnablePhysical();
        policyState.setEnabledFlag(isActive);
        // When disallowing, a pending re-enable is kept only if the radio is actually on now.
        if (!isEnabled && isReEnable) {
            isReEnable = isActive;
        }

        logger.debug("- enabled = {}, enabledPhysical = {} {}", isEnabled, isActive, policyState);
        // set when the radio has to be switched to match the policy
        boolean shouldApply = false;
        // The request matches the current policy, so nothing is recorded, but a disallowed radio
        // that is on is still switched off.
        if (isEnabled == isConfigured()) {
            if (!isEnabled && isActive) {
                isReEnable = true;
                shouldApply = true;
            } else if (!isEnabled) {
                policyState.setNeverDisabled(false);
            }
        } else {
            // A policy change is recorded before deciding whether to switch.
            policyState.setSettingsEnabledFlag(isEnabled);

            if (!isEnabled) {
                policyState.setNeverDisabled(false);
            }

            if (!isEnabled && isActive) {
                isReEnable = true;
                shouldApply = true;
            } else if (isEnabled && !isActive && isReEnable) {
                isReEnable = false;
                shouldApply = true;
            }
        }
        policyState.setReEnablePhysical(isReEnable);
        // The target is !isReEnable: a true re-enable means switch off now and restore later.
        return shouldApply ? applyRadioState(!isReEnable, policyState) : true;
    }

    /**
     * Switches the radio to the given state, or syncs the physical flag when it already matches.
     *
     * @param isEnabled
     * @param policyState
     */
    private boolean applyRadioState(final boolean isEnabled, final PolicyParamInfo policyState) {
        // Holds the state's lock, so the flag updates and the switch do not interleave with other
        // holders of the same lock.
        synchronized (policyState.getSyncLock()) {
            if (isEnabled != isRadioEnabled()) {
                // Marks the coming state broadcast as caused here, so reenforceOnDeviation does
                // not post a conflict for it.
                policyState.setApiContextFlag(true);
                try {
                    return setRadioEnabled(isEnabled);
                } catch (SecurityException err) {
                    logger.error("Security", err);
                    // If the switch is refused, the call still succeeds when the radio already
                    // sits in the requested state.
                    return isEnabled == isRadioEnabled();
                }
            } else if (isEnabled != policyState.isEnabledFlag()) {
                policyState.setEnabledFlag(isEnabled);
            }
        }
        return true;
    }

    protected Context getContext() {
        return context;
    }

    protected void reenforceOnDeviation(final Context context, final PolicyParamInfo policyState) {
        // Allowed and never disabled, so there is nothing to police.
        if (policyState.isSettingsEnabledFlag() && policyState.isNeverDisabled()) {
            return;
        }

        // A deviation is the radio being on while disallowed without applyRadioState having caused
        // it. The API-context flag is cleared here, so it covers only one broadcast.
        boolean isChanged = isRadioEnabled() && !policyState.isSettingsEnabledFlag() && !policyState.isApiContextFlag();
        policyState.setApiContextFlag(false);
        policyState.setEnabledFlag(isRadioEnabled());

        if (isChanged) {
            // Any param type other than Bluetooth is reported as a Wi-Fi conflict.
            if (policyState.getParamType() == PolicyParam.POLICY_PARAM_BLUETOOTH) {
                sendMessage(MSG_BLUETOOTH_CONFLICT, context);
            } else {
                sendMessage(MSG_WIFI_CONFLICT, context);
            }
        }
    }

    @Override
    public PolicyParam getParam() {
        return getPolicyState().getParamType();
    }

    @Override
    public void reset() {
        // Returns to the allowed policy and syncs the cached flag with the physical state.
        getPolicyState().setSettingsEnabledFlag(true);
        getPolicyState().setEnabledFlag(isEnabled());
    }

    @Override
    public boolean isEnabled() {
        return isRadioEnabled();
    }

    @Override
    public void setEnabled(final boolean isEnabled) throws FeatureControlException {
        // Fails when the subclass reports no adapter, or when updateRadioState reports that the
        // switch failed.
        if (!isAdapterAvailable()) {
            throw new FeatureControlException("Invalid Wi-Fi adapter");
        } else if (!updateRadioState(isEnabled, getPolicyState())) {
            throw new FeatureControlException("Unable to change radio state");
        }
    }

    @Override
    public boolean isConfigured() {
        // True means the policy currently allows the radio.
        return getPolicyState().isSettingsEnabledFlag();
    }

    protected abstract PolicyParamInfo getPolicyState();

    protected abstract boolean isAdapterAvailable();

    protected abstract boolean isRadioEnabled();

    /**
     * Returns whether the switch request succeeded. The base calls it only when the requested
     * state differs from isRadioEnabled.
     */
    protected abstract boolean setRadioEnabled(boolean enabled);
}
