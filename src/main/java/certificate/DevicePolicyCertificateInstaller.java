/*
 * Device-policy installer that adds key-pair removal to DevicePolicyCertInstaller. It passes the
 * admin and alias to DevicePolicyManager.removeKeyPair and returns that call's result.
 */
package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import javax.inject.Inject;

public class DevicePolicyCertificateInstaller extends DevicePolicyCertInstaller {
    @Inject
    public DevicePolicyCertificateInstaller(DevicePolicyManager devicePolicyManager) {
        super(devicePolicyManager);
    }

    @Override
    public boolean removeKeyPair2(ComponentName admin, String alias) {
        return getDevicePolicyManager().removeKeyPair(admin, alias);
    }
}
