/*
 * Chooses the order in which device id types (MEID, IMEI and the generic device id) are tried.
 * Trimble devices get IMEI first; on any other device the order follows the phone type passed in.
 * Both orders come from the nested DeviceIdPriorityLists, reached through the static companion or
 * the two static shortcuts.
 */
package app.agent2;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Objects;

import app.policy.Vendor2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.CollectionsKt;

public final class DeviceIdPriorityProvider implements SimSlotSubscriptionProvider {

    public static final DeviceIdPriorityLists companion = new DeviceIdPriorityLists();

    private final static Logger logger = LoggerFactory.getLogger(DeviceIdPriorityProvider.class);

    public static final List<DeviceIdType> meidFirstPriority() {
        return companion.meidFirstPriority();
    }

    public static final List<DeviceIdType> imeiFirstPriority() {
        return companion.imeiFirstPriority();
    }

    @Override
    public List<DeviceIdType> getSlotSubscriptions(final int phoneType) {

        // Exact, case-sensitive comparison with Build.MANUFACTURER. It runs before the phone type
        // is checked, so a Trimble device that reports PHONE_TYPE_CDMA still gets IMEI first.
        if (Objects.equals(Vendor2.TRIMBLE.getVendorName(), Build.MANUFACTURER)) {
            logger.debug("Manufacturer is Trimble. Setting Device Id priority to IMEI");
            return companion.imeiFirstPriority();
        }

        return getPriorityForPhoneType(phoneType);
    }

    public static final class DeviceIdPriorityLists {
        private DeviceIdPriorityLists() {
        }

        public List<DeviceIdType> meidFirstPriority() {
            // Builds a new list on every call. DEVICE_ID comes last in both orders, so it is tried
            // only after MEID and IMEI.
            return CollectionsKt.listOf(new DeviceIdType[]{DeviceIdType.MEID, DeviceIdType.IMEI, DeviceIdType.DEVICE_ID});
        }

        public List<DeviceIdType> imeiFirstPriority() {
            return CollectionsKt.listOf(new DeviceIdType[]{DeviceIdType.IMEI, DeviceIdType.MEID, DeviceIdType.DEVICE_ID});
        }
    }

    /**
     * Only PHONE_TYPE_CDMA gets MEID first. Every other value, including unknown ones, gets IMEI
     * first.
     */
    private List<DeviceIdType> getPriorityForPhoneType(int phoneType) {
        logger.debug("Getting Device Id priority for Phone Type " + phoneType);
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            return companion.meidFirstPriority();
        }
        return companion.imeiFirstPriority();
    }
}
