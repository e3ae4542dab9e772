/*
 * Detects Zebra MDMs through BrandMdmDetector, giving detectBrandMdm the ro.sys.brand property for
 * both supported and detected queries. resolveBrandMdm accepts symbol or zebra, ignoring case, and
 * reports INCOMPATIBLE for any other brand. For an accepted brand, an exact query gives
 * ZEBRA_MX321 when the proxy framework package is installed and ZEBRA_PLUS otherwise. A non-exact
 * query gives INCOMPATIBLE.
 */
package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.Vendor2;

public class ZebraMdmDetector extends BrandMdmDetector {

    protected static final List<String> ZEBRA_BRANDS = Arrays.asList("symbol", "zebra");

    private static final String ZEBRA_PROXY_PACKAGE = "com.symbol.osx.proxyframework";
    private static final String ZEBRA_BRAND_PROPERTY = "ro.sys.brand";

    private static final Logger logger = LoggerFactory.getLogger(ZebraMdmDetector.class);

    public ZebraMdmDetector(Context context) {
        // Passes the application context, so the detector does not keep a shorter-lived Context
        // such as an Activity.
        super(Vendor2.ZEBRA, ZEBRA_PROXY_PACKAGE, context.getApplicationContext());
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        return detectBrandMdm(exact, ZEBRA_BRAND_PROPERTY).listSupportedMdms();
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        return EnumSet.of(detectBrandMdm(exact, ZEBRA_BRAND_PROPERTY));
    }

    @Override
    protected DeviceModel2 resolveBrandMdm(boolean exact, String brand) {
        for (String zebraBrand : ZEBRA_BRANDS) {
            if (zebraBrand.equalsIgnoreCase(brand)) {
                logger.info("Zebra re-brand device");
                return detectZebraMdm(exact);
            }
        }
        logger.info("disqualify, is not Zebra re-brand device");
        return DeviceModel2.INCOMPATIBLE;
    }

    protected DeviceModel2 detectZebraMdm(boolean exact) {
        // exact is tested first, so a non-exact query never checks whether the package is
        // installed.
        if (exact && isBrandPackageInstalled()) {
            logger.info("Zebra Mdm device");
            return DeviceModel2.ZEBRA_MX321;
        }
        logger.info("A Zebra Plus with match signature: {}", exact);
        return exact ? DeviceModel2.ZEBRA_PLUS : DeviceModel2.INCOMPATIBLE;
    }
}
