package app.galmerio;

import android.content.Context;
import android.os.Build;

import java.util.Set;

import app.common.CollectionUtils;
import app.policy.DeviceModel;
import app.policy.Vendor;
import app.rc.ThinkShieldDetector;

public final class LenovoMotoMdmDetector extends BaseMdmDetector {

    public LenovoMotoMdmDetector(Context context) {
        super(context, Vendor.LENOVO_MOTO);
    }

    @Override
    public Set<DeviceModel> getSupportedMdms(boolean exact) {
        Set<DeviceModel> suportedMdms = getMotoMdm().listSupportedMdms();
        return suportedMdms;
    }

    /**
     * exact is ignored, and the set always holds exactly one model.
     */
    @Override
    public Set<DeviceModel> getDetectedMdms(boolean exact) {
        Set<DeviceModel> model = CollectionUtils.toSet(getMotoMdm());
        return model;
    }

    /**
     * Returns LENOVO_MOTO_THINK_SHIELD_MDM130 only on SDK 33 or above when
     * ThinkShieldDetector.hasThinkShield is true. Otherwise it returns NONE.
     */
    public final DeviceModel getMotoMdm() {
        DeviceModel model = DeviceModel.NONE;
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = this.context;

            if (ThinkShieldDetector.hasThinkShield(context)) {
                DeviceModel mdm = DeviceModel.LENOVO_MOTO_THINK_SHIELD_MDM130;
                model = mdm;
            }
        }
        return model;
    }
}
