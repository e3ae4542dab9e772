/*
 * Builds a platform PackagePolicy from a policy type code and a package set.
 */
package credentials2;

import android.app.admin.PackagePolicy;

import java.util.Set;

public final class PackagePolicyFactory {
    public static PackagePolicy create(int policyType, Set<String> packages) {
        return new PackagePolicy(policyType, packages);
    }
}
