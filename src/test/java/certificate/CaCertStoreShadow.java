package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Robolectric's device policy manager has no CA certificate store (installCaCert reaches the
 * missing platform service and answers false). Android keeps the CA certificates that a device or
 * profile owner installs: this keeps them the same way, refusing an admin that owns nothing.
 */
@Implements(DevicePolicyManager.class)
public class CaCertStoreShadow extends ShadowDevicePolicyManager {
    private final List<byte[]> caCerts = new ArrayList<>();

    private boolean owns(ComponentName admin) {
        return admin == null || admin.equals(getDeviceOwnerComponentOnAnyUser()) || admin.equals(getProfileOwner());
    }

    @Implementation
    protected boolean installCaCert(ComponentName admin, byte[] certificate) {
        if (!owns(admin)) {
            throw new SecurityException("not a device or profile owner: " + admin);
        }
        if (!hasCaCertInstalled(admin, certificate)) {
            caCerts.add(certificate.clone());
        }
        return true;
    }

    @Implementation
    protected void uninstallCaCert(ComponentName admin, byte[] certificate) {
        if (!owns(admin)) {
            throw new SecurityException("not a device or profile owner: " + admin);
        }
        caCerts.removeIf(c -> Arrays.equals(c, certificate));
    }

    @Implementation
    protected boolean hasCaCertInstalled(ComponentName admin, byte[] certificate) {
        return caCerts.stream().anyMatch(c -> Arrays.equals(c, certificate));
    }

    @Implementation
    protected List<byte[]> getInstalledCaCerts(ComponentName admin) {
        return new ArrayList<>(caCerts);
    }
}
