/*
 * Reads the versionCode of an installed, platform-signed package and decodes it into decimal
 * version parts. findPluginVersion and findFullPluginVersion both go through
 * findInstalledVersionCode, which resolves the requested name with EnterprisePackageResolver,
 * checks the signature with PackageVerifier and asks PackageManager for versionCode. The first
 * keeps major and minor; the second also keeps patch and a fourth part. Every failure ends in an
 * absent result, never an exception.
 */
package app.policy;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;

import app.packages.EnterprisePackageResolver;
import app.packages.PackageVerifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.version.SyveTroAppInfo;

/**
 * Utility to get the version of a platform signed MDM plugin (that is allowed to connect to this DS)
 */
public final class PluginVersionChecker {
    private static final Logger LOG = LoggerFactory.getLogger(PluginVersionChecker.class);

    /**
     * Upper bound for the major part: the code is first reduced modulo this value, so for a
     * non-negative code the major part ranges from 0 to 20.
     */
    static final int MAX_VERSION = 2100000000;

    /**
     * Decimal digit layout: two digits each for minor and patch and four for the last part, so
     * 1402030405 decodes as 14, 2, 3, 405.
     */
    private static final int MAJOR_MULTIPLIER = 100000000;
    private static final int MINOR_MULTIPLIER = 1000000;
    private static final int PATCH_MULTIPLIER = 10000;

    /** utility class */
    private PluginVersionChecker() {

    }

    private static SyveTroAppInfo buildFullVersion(Integer fullVersion) {
        return SyveTroAppInfo.of(
                extractVersionPart(fullVersion, MAJOR_MULTIPLIER, MAX_VERSION),
                extractVersionPart(fullVersion, MINOR_MULTIPLIER, MAJOR_MULTIPLIER),
                extractVersionPart(fullVersion, PATCH_MULTIPLIER, MINOR_MULTIPLIER),
                extractVersionPart(fullVersion, 1, PATCH_MULTIPLIER));
    }

    /**
     * Same decoding as buildFullVersion but stops after minor, so 1402030405 gives 14 and 2.
     */
    private static SyveTroAppInfo buildShortVersion(Integer fullVersion) {
        return SyveTroAppInfo.of(
                extractVersionPart(fullVersion, MAJOR_MULTIPLIER, MAX_VERSION),
                extractVersionPart(fullVersion, MINOR_MULTIPLIER, MAJOR_MULTIPLIER));
    }

    static Optional<SyveTroAppInfo> findFullPluginVersion(Context context,
                                                              String pluginPackageName) {
        Optional<Integer> version = findInstalledVersionCode(context, pluginPackageName);

        final Optional<SyveTroAppInfo> appInfo;
        if (version.isPresent()) {
            appInfo = Optional.of(buildFullVersion(version.get()));
        } else {
            appInfo = Optional.absent();
        }
        return appInfo;
    }

    public static Optional<SyveTroAppInfo> findPluginVersion(Context context,
                                                                 String pluginPackageName) {
        Optional<Integer> version = findInstalledVersionCode(context, pluginPackageName);

        final Optional<SyveTroAppInfo> appInfo;
        if (version.isPresent()) {
            appInfo = Optional.of(buildShortVersion(version.get()));
        } else {
            appInfo = Optional.absent();
        }
        return appInfo;
    }

    /**
     * Absent when the name doesn't resolve, when the package isn't platform signed, or when
     * PackageManager throws NameNotFoundException; only the last two cases are logged.
     */
    private static Optional<Integer> findInstalledVersionCode(Context context,
                                                              String pluginPackageName) {
        Optional<Integer> version = Optional.absent();

        final PackageManager packageManager = context.getPackageManager();
        final Optional<String> pluginPackage =
                EnterprisePackageResolver.resolvePackage(context, pluginPackageName);

        if (pluginPackage.isPresent()) {
            if (PackageVerifier.isPlatformSigned(context, pluginPackage.get())) {
                try {
                    version = Optional.of(packageManager.getPackageInfo(pluginPackage.get(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    LOG.warn("Cannot find version of plugin installed", e);
                }
            } else {
                LOG.warn("A wrong plugin is installed! The current one is not platform signed!");
            }
        }
        return version;
    }

    /**
     * Isolates the digits between two powers of ten: for the patch part, (1402030405 % 1000000) /
     * 10000 = 30405 / 10000 = 3.
     */
    private static int extractVersionPart(int detailedVersion, int partMultiplier, int maxAllowedValue) {
        return (detailedVersion % maxAllowedValue) / partMultiplier;
    }
}
