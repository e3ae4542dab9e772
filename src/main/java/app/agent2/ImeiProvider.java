/*
 * Reads IMEI and MEID values from TelephonyManager through the parent's queryTelephonyId helper.
 * getImei first tries the slot that CellularIdStore reports as the default. When that gives null
 * or empty, it falls back to the slot-less IMEI; both results pass through normalizeId. getMeid
 * drops the MEID when the IMEI starts with it on a phone that is not CDMA.
 */
package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import requirements.RequirementsChecker;

public class ImeiProvider extends TelephonyIdProvider {
    private static final Logger logger26 = LoggerFactory.getLogger(ImeiProvider.class);

    private final CellularIdStore simSlotProvider;

    @Inject
    public ImeiProvider(Context context,
                        CellularIdStore simSlotProvider,
                        RequirementsChecker requirementsChecker) {
        super(context, requirementsChecker);
        this.simSlotProvider = simSlotProvider;
    }

    private String getSimSlotImei(){
        Integer simSlotValue = simSlotProvider.getDefaultSimSlot();

        // With no default slot, no per-slot query is made and getImei moves straight to the
        // slot-less IMEI.
        if (simSlotValue == null) {
            return null;
        }

        String imei = getDeviceIdForSlot(simSlotValue);
        if (Strings.isNullOrEmpty(imei)) {
            logger26.debug("Failed to get SIM slot {} IMEI", simSlotValue);
        }

        return imei;
    }

    private String getImeiOrFallback() {
            return queryTelephonyId(TelephonyManager::getImei, this::normalizeId);
    }

    @Override
    public String getMeid() {
        return queryTelephonyId(TelephonyManager::getMeid, this::validateMeid);
    }

    @Override
    public String getDeviceIdForSlot(int slotIndex) {
        // Overrides the parent's slot rule, so any slot index is queried directly, not only slot
        // 0.
        return queryTelephonyId(telephonyManager -> telephonyManager.getImei(slotIndex), this::normalizeId);
    }

    @Override
    public String getImei() {
        String imei = getSimSlotImei();
        return Strings.isNullOrEmpty(imei) ? getImeiOrFallback() : imei;
    }


    protected String validateMeid(String meid){
        if (PhoneIdValidator.isPresent(meid)) { // we have a MEID

            String imei = getImei(); // check if there is an IMEI that starts with the MEID
            // imei can be null here when the telephony query hit a SecurityException or unmet
            // requirements; in that case the MEID is kept.
            if (imei != null && getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && imei.startsWith(meid)) {
                // For example, MEID "35123456789012" with IMEI "351234567890123" on a GSM phone
                // gives EMPTY, while the same pair on a CDMA phone keeps the MEID.
                return EMPTY; // so we throw away the MEID value here because we already got an IMEI
            }

            return meid;
        } else {
            logger26.debug("MEID is equivalent to " + "null" + '.');
        }

        return EMPTY;
    }
}
