/*
 * Serves both the MEID and the IMEI from TelephonyManager.getDeviceId, choosing by phone type. A
 * CDMA phone reports the value as its MEID and gives "" for the IMEI, and every other phone type
 * does the reverse.
 */
package app.agent2;

import android.content.Context;
import android.telephony.TelephonyManager;

import requirements.RequirementsChecker;

import com.google.inject.Inject;

public class DeviceIdInfo extends TelephonyIdProvider {
    @Inject
    public DeviceIdInfo(Context context, RequirementsChecker permissionState) {
        super(context, permissionState);
    }

    @Override
    public String getMeid() {
        return (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) ?
                queryTelephonyId(TelephonyManager::getDeviceId, this::normalizeId) : "";
    }

    @Override
    public String getImei() {
        if (getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            return queryTelephonyId(TelephonyManager::getDeviceId, this::normalizeId);
        }
        return "";
    }
}
