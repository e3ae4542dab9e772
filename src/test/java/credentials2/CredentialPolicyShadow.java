package credentials2;

import android.app.admin.DevicePolicyManager;
import android.app.admin.PackagePolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's policy manager has no credential manager policy (the platform call goes to a
 * service it lacks): this one keeps the policy the owner sets.
 */
@Implements(DevicePolicyManager.class)
public class CredentialPolicyShadow extends ShadowDevicePolicyManager {
    private PackagePolicy credentialManagerPolicy;

    @Implementation
    protected void setCredentialManagerPolicy(PackagePolicy policy) {
        credentialManagerPolicy = policy;
    }

    @Implementation
    protected PackagePolicy getCredentialManagerPolicy() {
        return credentialManagerPolicy;
    }
}
