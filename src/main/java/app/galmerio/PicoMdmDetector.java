/*
 * Reports PICO_MDM for supported and detected models and counts as detected whenever the
 * manufacturer matches the PICO vendor, without the stub requirement that the base class adds. The
 * detected set comes from Kotlin's mutableSetOf, a mutable LinkedHashSet, and not from an EnumSet.
 */
package app.galmerio;

import android.content.Context;

import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

public final class PicoMdmDetector extends BaseMdmDetector {
    public PicoMdmDetector(Context context) {
        super(context, Vendor2.PICO);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean isRunningOnStub) {
        return getPicoMdm().listSupportedMdms();
    }

    @Override
    public boolean isDetected(boolean isRunningOnStub) {
        return hasManufacturerOfDevice();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean isRunningOnStub) {
        return kotlin.collections.SetsKt.mutableSetOf(new DeviceModel2[]{getPicoMdm()});
    }

    public final DeviceModel2 getPicoMdm() {
        return DeviceModel2.PICO_MDM;
    }
}
