/*
 * Reports the single MDM from getMotoMdm for both supported and detected queries, ignoring exact.
 * getMotoMdm returns LENOVO_MOTO_THINK_SHIELD_MDM130 only on TIRAMISU or later when
 * ThinkShieldDetector finds ThinkShield, and NONE otherwise. The result is recomputed on every
 * call, so a change in ThinkShield presence is seen at once.
 */
package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;
import android.os.Build;

import java.util.Set;

import collections.CollectionUtils;
import app.policy.Vendor2;
import app.rc.ThinkShieldDetector;

public final class LenovoMotoMdmDetector extends BaseMdmDetector {

    public LenovoMotoMdmDetector(Context context) {
        super(context, Vendor2.LENOVO_MOTO);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        return getMotoMdm().listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        return CollectionUtils.toSet(getMotoMdm());
    }

    public final DeviceModel2 getMotoMdm() {
        DeviceModel2 model = DeviceModel2.NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Context context = this.context;

            if (ThinkShieldDetector.hasThinkShield(context)) {
                DeviceModel2 mdm = DeviceModel2.LENOVO_MOTO_THINK_SHIELD_MDM130;
                model = mdm;
            }
        }
        return model;
    }
}
