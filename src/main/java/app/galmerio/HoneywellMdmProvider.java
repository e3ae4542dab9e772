/*
 * Reports a Honeywell MDM model based only on the Android release. On API level 28 (Android P) or
 * newer the model is HONEYWELL_MDM, and otherwise it is NONE. Both the supported and detected sets
 * come from getMdm, and the attestation flag never affects either.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

public class HoneywellMdmProvider extends BaseMdmDetector {

    protected HoneywellMdmProvider(Context context) {
        super(context, Vendor2.HONEYWELL);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean attestation) {
        return getMdm().listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean attestation) {
        return EnumSet.of(getMdm());
    }

    public DeviceModel2 getMdm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return DeviceModel2.HONEYWELL_MDM;
        } else {
            return DeviceModel2.NONE;
        }
    }
}
