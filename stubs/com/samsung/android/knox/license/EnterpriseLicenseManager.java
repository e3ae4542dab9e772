// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.license;

import android.content.Context;

/** The licence server is the vendor's: activation never succeeds, and no licence is ever reported active. */
public class EnterpriseLicenseManager {

    private static EnterpriseLicenseManager instance;

    private EnterpriseLicenseManager() {
    }

    public static synchronized EnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseLicenseManager();
        }
        return instance;
    }

    /** Refused: no activation result ever comes, so the caller's wait for one runs out. */
    public void activateLicense(String licenseKey) {
    }
}
