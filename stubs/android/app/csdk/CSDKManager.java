// Stand-in for Lenovo's CSDK manager, which only Lenovo devices carry in their framework: compiled against, never shipped (pom.xml), so no device here has it; no licence is ever activated, and the device does not shut down.
package android.app.csdk;

import android.content.Context;

public class CSDKManager {

    public CSDKManager(Context context) {
    }

    // The licence check stays in force: no key is taken.
    public void activateLicense(String license) {
    }

    public boolean isLicenseKeyEnabled(String packageName) {
        return false;
    }

    public boolean shutdownDevice() {
        return false;
    }
}
