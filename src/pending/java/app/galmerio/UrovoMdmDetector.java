package app.galmerio;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel;
import app.policy.Vendor;

public class UrovoMdmDetector extends BaseMdmDetector {

    private static final String DEVICE_MANAGER_CLASS = "android.device.DeviceManager";

    public UrovoMdmDetector(Context context) {
        super(context, Vendor.UROVO);
    }

    @Override
    public Set<DeviceModel> getSupportedMdms(boolean exact) {
        return DeviceModel.UROVO_MDM1.listSupportedMdms();
    }

    /**
     * Returns NONE, not INCOMPATIBLE, when not detected, so getDetectedMdms always holds exactly
     * one model.
     */
    private DeviceModel detectUrovoMdm(boolean exact) {
        if (isDetected(exact)) {
            return DeviceModel.UROVO_MDM1;
        }
        return DeviceModel.NONE;
    }

    /**
     * Requires both the base vendor check and DEVICE_MANAGER_CLASS to be enabled for the package.
     */
    @Override
    public boolean isDetected(boolean exact) {
        return super.isDetected(exact) && isEnabledForPackage(exact, DEVICE_MANAGER_CLASS);
    }

    @Override
    public Set<DeviceModel> getDetectedMdms(boolean exact) {
        return EnumSet.of(detectUrovoMdm(exact));
    }
}
