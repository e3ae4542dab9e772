/*
 * Reports the AllSee model purely from the inherited manufacturer check; the systemSigned flag is
 * ignored throughout. The supported and detected sets both derive from detectMdm, which returns
 * ALLSEE_MDM or NONE.
 */
package app.galmerio;

import android.content.Context;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import java.util.EnumSet;
import java.util.Set;

/**
 * Class for detecting AllSee mdm.
 */
public final class AllSeeMdmDetector extends BaseMdmDetector {
    public AllSeeMdmDetector(final Context context) {
        super(context, Vendor2.ALLSEE);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean systemSigned) {
        return this.detectMdm().listSupportedMdms();
    }

    @Override
    public boolean isDetected(final boolean systemSigned) {
        return this.hasManufacturerOfDevice();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean systemSigned) {
        // The raw EnumSet is cast unchecked. It always holds exactly one element, ALLSEE_MDM or
        // NONE.
        final EnumSet detected = EnumSet.of(this.detectMdm());
        return (Set<DeviceModel2>) detected;
    }

    public final DeviceModel2 detectMdm() {
        // isDetected ignores its argument, so passing true here changes nothing. When the
        // manufacturer does not match, the result is NONE, and its supported set is whatever
        // NONE.listSupportedMdms returns.
        return this.isDetected(true) ? DeviceModel2.ALLSEE_MDM : DeviceModel2.NONE;
    }
}
