/*
 * Adds brand-based detection to the base detector: detectBrandMdm reads a system property whose
 * key the caller passes as ro and hands the brand string to the subclass's resolveBrandMdm,
 * returning INCOMPATIBLE when the property cannot be read. Subclasses can also test whether the
 * brand package given at construction is installed.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;

import app.util2.SystemProperties2;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BrandMdmDetector extends BaseMdmDetector {
    private static final Logger LOGGER = LoggerFactory.getLogger(BrandMdmDetector.class);
    private final String brandPackage;

    protected BrandMdmDetector(final Vendor2 vendor, final String brandPackage, final Context context) {
        super(context, vendor);

        this.brandPackage = brandPackage;
    }

    /**
     * Called only with a brand that was read successfully; maps it to a device model.
     */
    protected abstract DeviceModel2 resolveBrandMdm(final boolean isRunningOnStub, final String brand);

    protected DeviceModel2 detectBrandMdm(final boolean isRunningOnStub, final String ro) {
        final Optional<String> brandOptional = readBrand(ro);
        if (brandOptional.isPresent()) {
            final String brand = brandOptional.get();
            LOGGER.info("brand: {}", brand);

            return resolveBrandMdm(isRunningOnStub, brand);
        } else {
            LOGGER.info("reading brand failed!!");
            return DeviceModel2.INCOMPATIBLE;
        }
    }

    protected boolean isBrandPackageInstalled() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            // Used only as an existence probe: the returned PackageInfo is discarded, and a
            // NameNotFoundException means not installed.
            packageManager.getPackageInfo(this.brandPackage, PackageManager.GET_META_DATA);
            LOGGER.info("brand package found: {}", this.brandPackage);

            return true;

        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.info("The brand package {} was not found: {}", this.brandPackage, e.getMessage());
        }
        return false;
    }

    protected Optional<String> readBrand(final String ro) {
        return SystemProperties2.getProperty(ro);
    }
}
