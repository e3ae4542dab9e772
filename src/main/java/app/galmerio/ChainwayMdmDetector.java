/*
 * Picks the Chainway model by Android version alone: CHAINWAY_MDM on API 26 (Oreo) or newer and
 * NONE below, ignoring the stub flag. Whether the detector counts as detected still comes from the
 * inherited stub-and-manufacturer check.
 */
package app.galmerio;

import android.content.Context;
import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

public final class ChainwayMdmDetector extends BaseMdmDetector {
    public ChainwayMdmDetector(Context context) {
        super(context, Vendor2.CHAINWAY);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean isRunningOnStub) {
        return getChainwayMdm().listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean isRunningOnStub) {
        return EnumSet.of(getChainwayMdm());
    }

    public final DeviceModel2 getChainwayMdm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return DeviceModel2.CHAINWAY_MDM;
        }
        return DeviceModel2.NONE;
    }
}
