/*
 * Reports PANASONIC_MDM, whatever the stub flag, as both the single detected model and the source
 * of supported models; detection itself comes from the inherited stub-and-manufacturer check. The
 * protected constructor limits creation to subclasses and this package.
 */
package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

public class PanasonicFallbackDetector extends BaseMdmDetector {

    protected PanasonicFallbackDetector(Context context) {
        super(context, Vendor2.PANASONIC);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        DeviceModel2 panasonicMdm = getPanasonicMdm();

        return panasonicMdm.listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        return EnumSet.of(getPanasonicMdm());
    }

    public DeviceModel2 getPanasonicMdm() {
        return DeviceModel2.PANASONIC_MDM;
    }
}
