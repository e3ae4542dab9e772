/*
 * Sends credential-manager package policies to the platform DevicePolicyManager for the
 * controller. Each setter builds a PackagePolicy from a type code and a package set and replaces
 * the current policy. The type codes match the values CredentialManagerStorage reads: 1 block, 2
 * allow with system, 3 allow. A SecurityException from the platform propagates to the controller,
 * which wraps it.
 */
package credentials2;

import android.app.admin.DevicePolicyManager;
import android.app.admin.PackagePolicy;
import android.content.ComponentName;

import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;

public final class CredentialManagerControlManager {
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public CredentialManagerControlManager(DevicePolicyManager devicePolicyManager, @Admin ComponentName admin) {
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = admin;
    }

    public final void allowPackages(Set<String> packageList) throws SecurityException {
        // Type 3 is the same code the storage maps to ALLOWLIST.
        PackagePolicy policy = PackagePolicyFactory.create(3, packageList);
        devicePolicyManager.setCredentialManagerPolicy(policy);
    }

    public final void allowPackagesWithSystem(Set<String> packageList) throws SecurityException {
        // The prepare call runs before the policy is built; it has no effect on the arguments.
        PolicyHelper.prepare();
        PackagePolicy policy = PackagePolicyFactory.create(2, packageList);
        devicePolicyManager.setCredentialManagerPolicy(policy);
    }

    public final void blockPackages(Set<String> packageList) throws SecurityException {
        PackagePolicy policy = PackagePolicyFactory.create(1, packageList);
        devicePolicyManager.setCredentialManagerPolicy(policy);
    }

    public final ComponentName getAdminComponent() {
        return this.adminComponent;
    }

    public final DevicePolicyManager getDevicePolicyManager() {
        return this.devicePolicyManager;
    }

    /**
     * Passing null removes the credential-manager policy instead of setting an empty one.
     */
    public final void clearPolicy() throws SecurityException {
        devicePolicyManager.setCredentialManagerPolicy((PackagePolicy) null);
    }
}
