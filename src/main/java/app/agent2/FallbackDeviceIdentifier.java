/*
 * TelephonyIdProvider variant whose getMeid and getImei both return the inherited NULL_ID constant
 * rather than reading device values; everything else is inherited unchanged.
 */
package app.agent2;

import android.content.Context;

import javax.inject.Inject;

import requirements.RequirementsChecker;

/**
 * Cellular id source that reports neither MEID nor IMEI.
 */
public class FallbackDeviceIdentifier extends TelephonyIdProvider {

    @Inject
    protected FallbackDeviceIdentifier(Context context, RequirementsChecker requirementsChecker) {
        super(context, requirementsChecker);
    }

    @Override
    public String getMeid() {
        return NULL_ID;
    }

    @Override
    public String getImei() {
        return NULL_ID;
    }
}
