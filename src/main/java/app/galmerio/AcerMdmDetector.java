package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.policy.Vendor2;

/**
 * Always reports ACER_MDM0, whatever exact is. Whether it is detected at all is left to
 * BaseMdmDetector for Vendor2.ACER.
 */
public class AcerMdmDetector extends BaseMdmDetector {

    public AcerMdmDetector(Context context) {
        super(context, Vendor2.ACER);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        return DeviceModel2.ACER_MDM0.listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        return EnumSet.of(DeviceModel2.ACER_MDM0);
    }
}
