package net.quaritor.mobicontrol.featurecontrol.policies;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SubscriptionManager;

import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

import app.featurecontrol.TimedValueCache;
import app.messagebus.MessageBus;
import app.permission.PermissionActions;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>SlotDataRoamingPolicy</code> class extends the data roaming policy to key the roaming
 * settings by SIM slot id instead of subscription id.
 */
public class SlotDataRoamingPolicy extends DataRoamingPolicy2 {

    private static final Logger LOG = LoggerFactory.getLogger(SlotDataRoamingPolicy.class);
    /**
     * Returned when the reflective lookup fails, which yields the key "data_roaming-1".
     */
    private static final int INVALID_SLOT_ID = -1;

    /**
     * Constructor.
     * 
     * @param context
     *            Application context.
     * @param taskHandler
     *            Task handler.
     * @param messageBus
     *            Message bus.
     * @param timedValueCache
     *            Timed value cache.
     * @param settingsManager
     *            Secure settings manager.
     * @param permissionChecker
     *            Permission checker.
     */
    @Inject
    public SlotDataRoamingPolicy(final Context context,
                                 final Handler taskHandler,
                                 final MessageBus messageBus, final TimedValueCache timedValueCache,
                                 final SecureSettingsManager settingsManager,
                                 final PermissionActions permissionChecker) {
        super(context, taskHandler, messageBus, timedValueCache, settingsManager, permissionChecker);
    }

    private static int getSlotIdForSubId(final int subId) {
        try {
            // The static getSlotId(int) is looked up by reflection on every call and invoked with
            // a null receiver. Only the listed reflection errors are caught; any other exception
            // propagates.
            return (Integer) SubscriptionManager.class.getMethod("getSlotId", int.class).invoke(null, subId);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LOG.error("Failed to get Slot Id from Sub Id, err={}", e);
            return INVALID_SLOT_ID;
        }
    }

    @Override
    protected String getSettingName() {
        // A single-slot device uses the key for slot 0 instead of the parent's setting name.
        return "data_roaming0";
    }

    @Override
    protected String getRoamingSettingKey(final int subscriptionId) {
        // A subscription id 5 sitting in slot 1 gives "data_roaming1".
        return "data_roaming" + getSlotIdForSubId(subscriptionId);
    }

    @Override
    protected Uri getRoamingSettingUri(final int subscriptionId) {
        // The slot id is passed where the parent expects a subscription id, so the observed URI
        // matches the key from getRoamingSettingKey().
        return super.getRoamingSettingUri(getSlotIdForSubId(subscriptionId));
    }
}
