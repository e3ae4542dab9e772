package app.packages;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Finds the installed plug-in of one kind ("enterprise", "remotecontrol", "generic", ...): the
 * package named net.quaritor.mobicontrol.KIND, or the first one named under it
 * (net.quaritor.mobicontrol.KIND.VARIANT, as the vendor variants are).
 */
public final class EnterprisePackageResolver {
    private static final String PLUGIN_PREFIX = "net.quaritor.mobicontrol.";

    private EnterprisePackageResolver() {
    }

    public static Optional<String> resolvePackage(Context context, String kind) {
        String name = PLUGIN_PREFIX + kind;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(name)) {
                return Optional.of(name);
            }
        }
        for (PackageInfo info : packages) {
            if (info.packageName.startsWith(name + ".")) {
                return Optional.of(info.packageName);
            }
        }
        return Optional.absent();
    }
}
