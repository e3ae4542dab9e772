package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel;
import app.policy.Vendor;

/**
 * Always reports ACER_MDM0, whatever exact is. Whether it is detected at all is left to
 * BaseMdmDetector for Vendor.ACER.
 */
public class AcerMdmDetector extends BaseMdmDetector {

    public AcerMdmDetector(Context context) {
        super(context, Vendor.ACER);
    }

    @Override
    public Set<DeviceModel> getSupportedMdms(boolean exact) {
        return DeviceModel.ACER_MDM0.listSupportedMdms();
    }

    @Override
    public Set<DeviceModel> getDetectedMdms(boolean exact) {
        return EnumSet.of(DeviceModel.ACER_MDM0);
    }
}
