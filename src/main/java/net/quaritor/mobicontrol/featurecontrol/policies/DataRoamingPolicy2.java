/*
 * Manages the data-roaming setting on devices with any number of SIM slots. It branches on the
 * maximum active subscription count. Zero does nothing and reports disabled. One uses the base
 * class's single setting name. More than one uses a per-subscription key "data_roaming" plus the
 * subscription id. registerObserver only stores the resolver and observer. The actual registration
 * happens in receive, which runs on the admin-enable and post-startup bus messages and rebinds the
 * observer to the right URIs, so registerObserver must have run first for anything to be observed.
 * Reads also require READ_PHONE_STATE.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.google.inject.Inject;

import app.featurecontrol.TimedValueCache;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.permission.PermissionActions;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data roaming policy that handles devices with one or more SIM slots.
 */
public class DataRoamingPolicy2 extends DataRoamingPolicy implements MessageReceiver {

    /**
     * Threshold for the three-way branch: a count below it means no slots, equal to it means the
     * single global setting, and above it means per-subscription keys.
     */
    private static final int SINGLE_SLOT_COUNT = 1;

    private static final Logger LOG = LoggerFactory.getLogger(DataRoamingPolicy2.class);
    private final SubscriptionManager subscriptionManager;
    private ContentObserver contentObserver;
    private ContentResolver contentResolver;
    private final PermissionActions permissionChecker;

    @Inject
    public DataRoamingPolicy2(final Context context,
                              final Handler taskHandler,
                              final MessageBus bus,
                              final TimedValueCache timedValueCache,
                              final SecureSettingsManager secureSettingsManager,
                              final PermissionActions permissionChecker) {
        super(context, taskHandler, timedValueCache, secureSettingsManager);
        // The service can be null, and every helper here checks for that before use.
        this.subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Both messages route to receive, which re-registers the stored observer against the
        // current subscriptions.
        bus.registerListener("net.quaritor.mobicontrol.admin.onEnableSuccess", this);
        bus.registerListener("net.quaritor.mobicontrol.lifecycle.post_startup", this);
        this.permissionChecker = permissionChecker;
    }

    private int getSimSlotCount() {
        int count;
        if (subscriptionManager == null) {
            LOG.debug("Subscription manager is null");
            count = 0;
        } else {
            // This is the device's supported maximum, not the number of SIMs inserted. A dual-SIM
            // phone with one card returns 2 and takes the per-subscription path.
            count = subscriptionManager.getActiveSubscriptionInfoCountMax();
        }
        LOG.debug("{} sim card slot available in device ", count);
        return count;
    }

    private List<SubscriptionInfo> getActiveSubscriptions() {
        try {
            // A missing manager yields null and a SecurityException yields an empty list. Callers
            // treat both the same way: nothing to read, write or observe.
            if (subscriptionManager == null) {
                return null;
            }
           return subscriptionManager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            LOG.error("Failed to get activeSubscriptionInfoList", e);
            return new ArrayList<>();
        }
    }

    private boolean hasPhoneStatePermission() {
        // A false result makes isRoamingSettingEnabled report disabled without reading any
        // setting.
        if (permissionChecker.grantPermissions(android.Manifest.permission.READ_PHONE_STATE)) {
            LOG.info("READ_PHONE_STATE Permission is granted");
            return true;
        }
        LOG.info("READ_PHONE_STATE Permission is not granted");
        return false;
    }

    private boolean isRoamingEnabledOnAnySim() {
        List<SubscriptionInfo> subscriptionInfoList = getActiveSubscriptions();
        if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
            return false;
        }
        // Any one SIM with roaming on makes the whole policy report enabled. The loop stops at the
        // first match.
        for (SubscriptionInfo sInfo : subscriptionInfoList) {
            int subId = sInfo.getSubscriptionId();
            if (getSettingsManager().readGlobalSettingBoolean(
                    getRoamingSettingKey(subId))) {
                return true;
            }
        }
        return false;
    }

    private boolean isRoamingEnabledGlobally() {
        return getSettingsManager().readGlobalSettingBoolean(getSettingName());
    }

    private void updateRoamingForAllSims() {
        List<SubscriptionInfo> subscriptionInfoList = getActiveSubscriptions();
        if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
            return;
        }
        for (SubscriptionInfo sInfo : subscriptionInfoList) {
            int subId = sInfo.getSubscriptionId();
            // The same observer is registered once per active subscription URI, without descendant
            // notifications.
            registerContentObserver(contentResolver, getRoamingSettingUri(subId),
                    false, contentObserver);
        }
    }

    private void updateRoamingSingleSim() {
        registerContentObserver(contentResolver,
                getSettingUri(), false, contentObserver);
    }

    private void writeRoamingForAllSims(boolean isEnabled) {
        List<SubscriptionInfo> subscriptionInfoList = getActiveSubscriptions();
        if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
            return;
        }
        for (SubscriptionInfo sInfo : subscriptionInfoList) {
            int subId = sInfo.getSubscriptionId();
            // Every active subscription gets the same value. Slots without an active subscription
            // are not written.
            getSettingsManager().writeGlobalSetting(
                    getRoamingSettingKey(subId), isEnabled);
        }
    }

    private void writeRoamingSingleSim(boolean isEnabled) {
        getSettingsManager().writeGlobalSetting(getSettingName(), isEnabled);
    }

    @Override
    public void writeRoamingSetting(Context context, boolean isEnabled) {
        LOG.info("started");
        int count = getSimSlotCount();
        // No slots, or no subscription manager, means nothing is written.
        if (count < SINGLE_SLOT_COUNT) {
            return;
        }
        if (count == SINGLE_SLOT_COUNT) {
            writeRoamingSingleSim(isEnabled);
            return;
        }
        writeRoamingForAllSims(isEnabled);
    }

    @Override
    protected void registerObserver(final ContentResolver resolver, final ContentObserver observer) {
        // Only stored here. receive performs the registration, after the slot count is known.
        this.contentResolver = resolver;
        this.contentObserver = observer;
    }

    protected String getRoamingSettingKey(final int subscriptionId) {
        // For example, subscription id 3 gives the key "data_roaming3".
        return "data_roaming" + subscriptionId;
    }

    protected Uri getRoamingSettingUri(final int subscriptionId) {
        return Settings.Global.getUriFor("data_roaming" + subscriptionId);
    }

    @Override
    public void receive(Message2 message2) {
        LOG.info("begin");

        int count = getSimSlotCount();
        // Returning here leaves any earlier registration in place.
        if (count < SINGLE_SLOT_COUNT) { return; }

        // Unregistering first stops the observer from still watching URIs of subscriptions that
        // are gone and from stacking registrations on repeated messages. Both fields are null
        // until registerObserver has run.
        if (contentResolver != null && contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }

        if (count == SINGLE_SLOT_COUNT) {
            updateRoamingSingleSim();
        } else {
            updateRoamingForAllSims();
        }

        LOG.info("end");
    }

    @Override
    public boolean isRoamingSettingEnabled(Context context) {
        LOG.info("started");
        // Without the phone-state permission the setting reads as disabled, whatever its stored
        // value.
        if (!hasPhoneStatePermission()) {
            return false;
        }

        int count = getSimSlotCount();
        if (count < SINGLE_SLOT_COUNT) {
            return false;
        }
        if (count == SINGLE_SLOT_COUNT) {
            return isRoamingEnabledGlobally();
        } else {
            return isRoamingEnabledOnAnySim();
        }
    }
}
