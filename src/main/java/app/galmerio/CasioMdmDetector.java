/*
 * Reports CASIO_MDM1 when the inherited check passes, meaning the app runs on the stub and the
 * manufacturer belongs to the CASIO vendor, and NONE otherwise; supported models are whatever that
 * model lists, and the detected set holds just that model.
 */
package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

public class CasioMdmDetector extends BaseMdmDetector {
    public CasioMdmDetector(Context context) {
        super(context, Vendor2.CASIO);
    }

    private DeviceModel2 casioMdm(boolean isRunningOnStub) {
        if (isDetected(isRunningOnStub)) {
            return DeviceModel2.CASIO_MDM1;
        }

        return DeviceModel2.NONE;
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean isRunningOnStub) {
        return this.casioMdm(isRunningOnStub).listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean isRunningOnStub) {
        return EnumSet.of(this.casioMdm(isRunningOnStub));
    }
}
