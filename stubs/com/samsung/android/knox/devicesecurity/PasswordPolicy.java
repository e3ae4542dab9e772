// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.devicesecurity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Biometric authentication starts enabled for every kind; rebooting needs the vendor's service and does nothing here. */
public class PasswordPolicy {

    private final Map<Integer, Boolean> biometricAuthentication = new ConcurrentHashMap<>();

    public boolean setBiometricAuthenticationEnabled(int biometricType, boolean enable) {
        biometricAuthentication.put(biometricType, enable);
        return true;
    }

    public boolean isBiometricAuthenticationEnabled(int biometricType) {
        Boolean enabled = biometricAuthentication.get(biometricType);
        return enabled == null || enabled;
    }

    public void reboot(String reason) {
    }
}
