/*
 * Reports UROVO_MDM1 when both the base vendor check and the enablement check for
 * android.device.DeviceManager pass, and NONE otherwise, never INCOMPATIBLE. Supported MDMs are
 * always UROVO_MDM1's list.
 */
package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

import app.policy.Vendor2;

public class UrovoMdmDetector extends BaseMdmDetector {

    private static final String DEVICE_MANAGER_CLASS = "android.device.DeviceManager";

    public UrovoMdmDetector(Context context) {
        super(context, Vendor2.UROVO);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        return DeviceModel2.UROVO_MDM1.listSupportedMdms();
    }

    private DeviceModel2 detectUrovoMdm(boolean exact) {
        if (isDetected(exact)) {
            return DeviceModel2.UROVO_MDM1;
        }
        return DeviceModel2.NONE;
    }

    @Override
    public boolean isDetected(boolean exact) {
        // The base check runs first, so the class enablement check is skipped when the base check
        // fails.
        return super.isDetected(exact) && isEnabledForPackage(exact, DEVICE_MANAGER_CLASS);
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        return EnumSet.of(detectUrovoMdm(exact));
    }
}
