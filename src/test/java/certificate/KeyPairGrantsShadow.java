package certificate;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * The device's key chain grants, which Robolectric's DevicePolicyManager does not keep: a device
 * owner grants or revokes an app's use of a key pair by its alias. The key pairs a device owner
 * installs and removes are kept too, by alias.
 */
@Implements(DevicePolicyManager.class)
public class KeyPairGrantsShadow extends ShadowDevicePolicyManager {
    private final Set<String> grants = new HashSet<>();
    private final Map<String, Certificate> keyPairs = new HashMap<>();

    @Implementation
    protected boolean installKeyPair(ComponentName admin, PrivateKey privateKey, Certificate certificate, String alias) {
        keyPairs.put(alias, certificate);
        return true;
    }

    @Implementation
    protected boolean removeKeyPair(ComponentName admin, String alias) {
        return keyPairs.remove(alias) != null;
    }

    /** The installed key pairs' certificates, by alias. */
    public Map<String, Certificate> keyPairs() {
        return new HashMap<>(keyPairs);
    }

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
