/*
 * Recognizes a Zebra device solely by whether the brand package given to the base constructor is
 * installed. The systemSigned flag is ignored. A match gives ZEBRA_EMDK, and anything else gives
 * NONE.
 */
package app.galmerio;

import android.content.Context;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import java.util.EnumSet;
import java.util.Set;

/**
 * Detects MDM for Zebra devices.
 */
public class ZebraMdmDetector2 extends BrandMdmDetector {
    private static final String zebraPackage = "com.symbol.mxmf";

    public ZebraMdmDetector2(final Context context) {

        // The application context is passed to the base class, so a caller's Activity is not
        // retained.
        super(Vendor2.ZEBRA, zebraPackage, context.getApplicationContext());
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean systemSigned) {
        return DeviceModel2.ZEBRA_EMDK.listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean systemSigned) {
        // getDetectedMdms does not go through resolveBrandMdm; only the package check decides.
        if (isBrandPackageInstalled()) {
            return EnumSet.of(DeviceModel2.ZEBRA_EMDK);
        }
        return EnumSet.of(DeviceModel2.NONE);
    }

    @Override
    protected DeviceModel2 resolveBrandMdm(boolean systemSigned, String brand) {
        // Returns ZEBRA_EMDK for any brand value and signing state.
        return DeviceModel2.ZEBRA_EMDK;
    }
}
