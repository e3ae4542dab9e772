package app.galmerio;

import android.content.Context;

import java.util.Set;

import app.common.CollectionUtils;
import app.policy.DeviceModel;
import app.policy.Vendor;

/**
 * Lenovo CSDK based MDM detection
 */
public final class LenovoCsdkMdmDetector extends BaseMdmDetector {

    /**
     * Marker class present on Lenovo devices with CSDK support
     */
    private static final String CSDK_MANAGER_CLASS = "android.app.csdk.CSDKManager";

    /**
     * Shares Vendor.LENOVO with LenovoMdmDetector, but looks for a different marker class.
     */
    public LenovoCsdkMdmDetector(Context context) {
        super(context, Vendor.LENOVO);
    }

    @Override
    public Set<DeviceModel> getSupportedMdms(boolean exact) {
        final Set<DeviceModel> models = DeviceModel.LENOVO_CSDK.listSupportedMdms();
        return models;
    }

    /**
     * Only the marker class decides and exact is ignored. A missing class yields INCOMPATIBLE,
     * never an empty set.
     */
    @Override
    public Set<DeviceModel> getDetectedMdms(boolean exact) {
        // detect the csdkmanager is found or not
        if (classExists(CSDK_MANAGER_CLASS)) {
            return CollectionUtils.toSet(DeviceModel.LENOVO_CSDK);
        }
        return CollectionUtils.toSet(DeviceModel.INCOMPATIBLE);
    }
}
