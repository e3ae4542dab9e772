package app.discovery2;

import com.google.inject.Inject;

import app.bundleid.BundleIdRules;
import app.util2.ApplicationInfoAccessor;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.PackageInfoHelper;
import net.quaritor.mobicontrol.appcontrol.PackageInfoWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks for installed packages whose name contains the bundle id derived from this application's package name.
 */
public class PackageDiscoverer {

    /**
     * These suffixes mark package variants that never count as a match.
     */
    private static final String ENTERPRISE_SUFFIX = "enterprise";
    private static final String SYVETRO_SUFFIX = "syvetro";

    private static final Logger LOG = LoggerFactory.getLogger(PackageDiscoverer.class);

    private final ApplicationInfoAccessor context;
    private final PackageInfoHelper packageInfoHelper;

    @Inject
    public PackageDiscoverer(ApplicationInfoAccessor context, PackageInfoHelper packageInfoHelper) {
        this.context = context;
        this.packageInfoHelper = packageInfoHelper;
    }

    private static String normalizeBundleId(String packageName) {
        return BundleIdRules.Normalizer.INSTANCE.normalize(packageName);
    }

    /**
     * Substring match on the lowercased name. With bundle id "abc", "com.abc.agent" matches, but
     * "com.abc.enterprise", "com.abc.syvetro" and "com.abc.installer" do not.
     */
    private static boolean isCandidatePackage(String packageName, String ourBundleId) {
        String packageToLower = packageName.toLowerCase();

        return packageToLower.contains(ourBundleId)
                && !packageToLower.contains("installer")
                && !packageToLower.contains("scanner")
                && !packageToLower.contains(ourBundleId + "." + SYVETRO_SUFFIX)
                && !packageToLower.contains(ourBundleId + "." + ENTERPRISE_SUFFIX);
    }

    public String getBundleId() {
        String packageName = context.getPackageName().toLowerCase();
        return normalizeBundleId(packageName);
    }

    /**
     * Returns the first match in the order getInstalledPackages gives. Returns an empty string
     * when nothing matches.
     */
    public String findInstalledPackage() {
        final String ourBundleId = getBundleId();
        LOG.debug("Current package Bundle Id {}", ourBundleId);
        final List<PackageInfoWrapper> packages = packageInfoHelper.getInstalledPackages();
        String result = "";
        for (final PackageInfoWrapper installedPackage : packages) {
            final String packageName = installedPackage.getName();
            if (isCandidatePackage(packageName, ourBundleId)) {
                result = packageName;
                break;
            }
        }

        return result;
    }

    /**
     * @return true when an installed package contains the bundle id and is not an installer,
     * scanner, syvetro or enterprise variant
     */
    public boolean isInstalled() {
        // Relies on findInstalledPackage returning the empty string when nothing matches.
        return !"".equals(findInstalledPackage());
    }

}
