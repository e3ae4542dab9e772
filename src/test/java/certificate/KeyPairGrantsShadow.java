package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * The device's key chain grants, which Robolectric's DevicePolicyManager does not keep: a device
 * owner grants or revokes an app's use of a key pair by its alias.
 */
@Implements(DevicePolicyManager.class)
public class KeyPairGrantsShadow extends ShadowDevicePolicyManager {
    private final Set<String> grants = new HashSet<>();

    @Implementation
    protected boolean grantKeyPairToApp(ComponentName admin, String alias, String packageName) {
        return grants.add(alias + "/" + packageName);
    }

    @Implementation
    protected boolean revokeKeyPairFromApp(ComponentName admin, String alias, String packageName) {
        return grants.remove(alias + "/" + packageName);
    }

    public boolean isGranted(String alias, String packageName) {
        return grants.contains(alias + "/" + packageName);
    }
}
