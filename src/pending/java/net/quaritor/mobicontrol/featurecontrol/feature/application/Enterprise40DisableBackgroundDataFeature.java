package net.quaritor.mobicontrol.featurecontrol.feature.application;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.logging.LogEntry;
import app.logging.LogRegistry;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.resources5.ResourceIds;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.BroadcastReceiverRegistrar;
import app.featurecontrol.TimedValueCache;

import app.agent2.ToggleControl;

import app.exceptions2.CertificateFailureException;

import app.network.policy.NetworkPolicyService;

/**
 * Feature implementation to disable background data transfer
 * using the network policy manager.
 */
public class Enterprise40DisableBackgroundDataFeature extends SettingsBooleanFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(Enterprise40DisableBackgroundDataFeature.class);

    private static final String ACTION_ALLOW_BACKGROUND = "com.android.server.action.ACTION_ALLOW_BACKGROUND";

    // Interval for polling and checking conflict for policy
    private static final int POLICY_CHECK_POLL_PERIOD = 6 * 1000;

    // Delay for polling and checking conflict for policy
    private static final int POLICY_CHECK_POLL_DELAY = 2 * 1000;

    private final BroadcastReceiverRegistrar receiverActionHelper;
    private final Context context;
    private final TimedValueCache toaster;
    private final TelephonyManager telephonyManager;
    private final NetworkPolicyService networkPolicyManager;
    private final ToggleControl telephonyControlManager;

    /**
     * Guards addListeners and removeListeners so receivers, observers and the timer are registered
     * at most once per on-period.
     */
    private boolean listenersRegistered;
    private Timer backGroundCheckPollTimer;
    private PreferenceObserver preferenceObserver;
    /**
     * Held in memory only. currentFeatureState returns this field, not the stored setting.
     */
    private boolean featureState;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiverWrapper() {
        @Override
        public void onProcess(Context context, Intent intent) {
            // Each of these broadcasts may mean background data was allowed again, so each
            // triggers a non-quiet conflict check.
            if (ACTION_ALLOW_BACKGROUND.equals(intent.getAction()) ||
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ||
                    intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
                LOGGER.debug("Intent={}", intent);
                checkPolicyConflict(false);
            }
        }
    };

    /**
     * Initializes the feature
     *
     * @param context        - application context
     * @param storage        - settings storage
     * @param toaster        - toaster
     * @param networkManager - network policy manager
     * @param receiverHelper - broadcast helper for local messages
     */
    @Inject
    public Enterprise40DisableBackgroundDataFeature(final Context context, final SettingsStorage storage, final TimedValueCache toaster,
                                                    final NetworkPolicyService networkManager, final BroadcastReceiverRegistrar receiverHelper,
                                                    final ToggleControl telephonyControlManager) {
        super(storage, DeviceFeature.createKey("DisableBackgroundData"));
        this.context = context;
        this.toaster = toaster;
        // Without telephony this can be null, and setFeatureState then rejects every change.
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.receiverActionHelper = receiverHelper;
        this.networkPolicyManager = networkManager;
        this.telephonyControlManager = telephonyControlManager;
    }

    /**
     * Adds listeners for data background restriction.
     */
    private void addListeners() {
        if (!listenersRegistered) {
            registerContextReceiver(ACTION_ALLOW_BACKGROUND, ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED, ConnectivityManager.CONNECTIVITY_ACTION);
            preferenceObserver = new PreferenceObserver();
            final ContentResolver contentResolver = context.getContentResolver();
            // Both whole tables are observed with descendants, so any change under Secure or
            // System triggers a conflict check.
            contentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, preferenceObserver);
            contentResolver.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, preferenceObserver);
            // Cancel any leftover timer before replacing it, so that two pollers never run at
            // once.
            if (backGroundCheckPollTimer != null) backGroundCheckPollTimer.cancel();
            backGroundCheckPollTimer = new Timer();
            // Quiet poll on the Timer's own thread: first after 2 s, then every 6 s. It catches
            // changes that no broadcast or observer reports. checkPolicyConflict is synchronized
            // because the receiver, the observer and this thread all call it.
            backGroundCheckPollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkPolicyConflict(true);
                }
            }, POLICY_CHECK_POLL_DELAY, POLICY_CHECK_POLL_PERIOD);
            LOGGER.info("Registered listeners");
            listenersRegistered = true;
        }
    }

    /**
     * Method which handles policy conflict upon intent receipt.
     *
     * @param loggingQuiet if <code>true</code> then it limits debug logs else it log everything
     */
    private synchronized void checkPolicyConflict(final boolean loggingQuiet) {
        // Nothing to enforce while the feature is off or the policy service is absent.
        if (!currentFeatureState() || networkPolicyManager == null) {
            return;
        }
        try {
            // Cheap early exit when restriction is already on. handleBackgroundRestriction reads
            // the state again before it writes.
            if (!isRestrictBackgroundEnabled()) {
                handleBackgroundRestriction(loggingQuiet);
            }
        } catch (final FeatureControlException e) {
            // Logged, not rethrown: the callers are the receiver, the observer and the timer, and
            // none has anyone to report to.
            LOGGER.error("Error encountered", e);
        }
    }

    private synchronized void handleBackgroundRestriction(final boolean loggingQuiet) throws FeatureControlException {
        if (!loggingQuiet)
            LOGGER.debug("dataEnabled={} isMobileUsageLimitSetup={}", isMobileDataEnabled(), isMobileUsageLimitSetup());
        // Restriction is enforced only when mobile data is on and a data limit exists for the
        // current subscriber. Otherwise nothing is changed.
        if (isMobileDataEnabled() && isMobileUsageLimitSetup()) {
            boolean isRestrictBackgroundEnabled = isRestrictBackgroundEnabled();
            LOGGER.debug("restrictBackground={}", isRestrictBackgroundEnabled);
            if (!isRestrictBackgroundEnabled) {
                // Enable / Disable based on server policy if mismatch
                // log a message since it is unexpected
                toaster.updateValue(getToastMessage());
                LOGGER.warn("Policy conflict detected, enforcing server policy");
                setRestrictBackgroundState(true);
            }
        } else if (!loggingQuiet) // Do not log if polling thread is triggering
            LOGGER.warn("Restricting mobile background usage possible only when both " + "mobile data and limits are enabled!");
    }

    /**
     * Checks if mobile data usage limit is setup
     *
     * @return true if limit is setup false otherwise
     */
    private boolean isMobileUsageLimitSetup() {
        // TelephonyManager returns null here when the ID is unavailable. The value is passed
        // through as is.
        String subscriberId = telephonyManager.getSubscriberId();
        return checkDataUsageLimitEnabled(subscriberId);
    }

    /**
     * Removes all listeners for data background restriction.
     */
    private void removeListeners() {
        if (listenersRegistered) {
            // unregister the context receiver
            unregisterContextReceiver();
            context.getContentResolver().unregisterContentObserver(preferenceObserver);
            if (backGroundCheckPollTimer != null) {
                backGroundCheckPollTimer.cancel();
                backGroundCheckPollTimer = null;
            }
            LOGGER.info("Removed registered listeners");
            listenersRegistered = false;
        }
    }

    /**
     * Checks if data limits are enabled.
     *
     * @param subscriberId - subscriber id to check
     * @return <code>true</code> if data limits are set else <code>false</code>
     */
    protected boolean checkDataUsageLimitEnabled(final String subscriberId) {
        try {
            // A certificate failure counts as no limit, so enforcement is skipped rather than
            // failing.
            return networkPolicyManager.hasDataLimit(subscriberId);
        } catch (final CertificateFailureException e) {
            LOGGER.error("Failed to check state", e);
        }
        return false;
    }

    /**
     * Gets the context
     *
     * @return context ref
     */
    protected Context getContext() {
        return context;
    }

    @Override
    public String getToastMessage() {
        return getContext().getString(ResourceIds.disableBackgroundDataMessage);
    }

    /**
     * Returns the state of mobile data
     *
     * @return current state
     */
    protected boolean isMobileDataEnabled() {
        return telephonyControlManager.isEnabled();
    }

    /**
     * Gets the current restrict background data state set in system.
     *
     * @return <code>true</code> if the background data is restricted or else
     * <code>false</code>
     * @throws FeatureControlException in case of any exceptions
     */
    protected synchronized boolean isRestrictBackgroundEnabled() throws FeatureControlException {
        try {
            boolean isEnabled = networkPolicyManager.isBackgroundRestricted();
            LOGGER.debug("isBackgroundRestrictionEnabled={}", isEnabled);
            return isEnabled;
        } catch (final SecurityException securityException) {
            LOGGER.error("Failed restricting background data with SecurityException", securityException);
            throw new FeatureControlException(securityException);
        }
        catch (final CertificateFailureException sotiNetworkPolicyException) {
            LOGGER.error("Failed restricting background data with SotiNetworkPolicyException", sotiNetworkPolicyException);
            throw new FeatureControlException(sotiNetworkPolicyException);
        }
    }

    /**
     * Registers internal receiver with provided actions.
     *
     * @param actions - actions to be registered to pull broadcasts
     */
    protected void registerContextReceiver(final String... actions) {
        receiverActionHelper.registerForActions(broadcastReceiver, actions);
    }

    @Override
    public void rollback() throws FeatureControlException {
        // Only the receiver is unregistered here; the stored value is reverted by the superclass.
        unregisterContextReceiver();
        super.rollback();
    }

    /**
     * Updates the internal state variable state, field members corresponding to
     * it, adds/removes listeners if feature is enabled/disabled and enables
     * background data if feature is disabled.
     *
     * @param newFeatureState - new feature state
     * @throws FeatureControlException thrown on error condition
     */
    @Override
    protected synchronized void setFeatureState(boolean newFeatureState) throws FeatureControlException {
        // Turning the feature off works without the policy service, but every change needs the
        // telephony service.
        if ((newFeatureState && networkPolicyManager == null) || telephonyManager == null) {
            LOGGER.error("Restrict mobile data usage not supported on device");
            throw new FeatureControlException("Mobile data usage not supported on device");
        }
        // The logged value is inverted: true means background data is allowed.
        LogRegistry.register(new LogEntry("DisableBackgroundData", !newFeatureState));
        // Set before the listeners start, so the first timer or broadcast check already sees the
        // new state.
        featureState = newFeatureState;
        if (newFeatureState) {
            // Immediate, non-quiet enforcement. If data or the limit is missing it only warns, and
            // the listeners still start.
            handleBackgroundRestriction(false);
        }
        if (currentFeatureState()) {
            // Feature ON
            addListeners();
        } else {
            // Lifting the feature clears the restriction whenever the policy service exists, even
            // if it was set outside this feature. Checks running meanwhile return early because
            // featureState is already false.
            if (networkPolicyManager != null) {
                setRestrictBackgroundState(false);
            }
            removeListeners();
        }
    }

    /**
     * Request system to retrict data in background.
     *
     * @param restrict - required system background data state
     * @throws FeatureControlException in case of any error conditions
     */
    protected synchronized void setRestrictBackgroundState(final boolean restrict) throws FeatureControlException {
        try {
            networkPolicyManager.setBackgroundRestricted(restrict);
            // Reads the state back only for the log. A failure in that read also ends as
            // FeatureControlException.
            LOGGER.debug("setBackgroundRestrictionState restrictBackground={}", isRestrictBackgroundEnabled());
        } catch (final SecurityException securityException) {
            LOGGER.error("Failed restricting background data with SecurityException", securityException);
            throw new FeatureControlException(securityException);
        }
        catch (final CertificateFailureException sotiNetworkPolicyException) {
            LOGGER.error("Failed restricting background data with SotiNetworkPolicyException", sotiNetworkPolicyException);
            throw new FeatureControlException(sotiNetworkPolicyException);
        }
    }

    /**
     * Unregisters internal receiver.
     */
    protected void unregisterContextReceiver() {
        receiverActionHelper.unregister();
    }

    @Override
    public Boolean currentFeatureState() {
        return featureState;
    }

    /**
     * Content observer to watch changes in preferences.
     */
    private class PreferenceObserver extends ContentObserver {
        protected PreferenceObserver() {
            // With a null handler, onChange is called directly on a binder thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Changes this observer's own process reports as self changes are ignored.
            if (!selfChange) {
                if (networkPolicyManager != null) {
                    checkPolicyConflict(false);
                }
            }
        }
    }

}
