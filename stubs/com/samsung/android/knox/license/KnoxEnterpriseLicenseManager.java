// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.license;

import android.content.Context;

/** The licence server is the vendor's: no licence is ever activated through this stand-in. */
public class KnoxEnterpriseLicenseManager {

    private static KnoxEnterpriseLicenseManager instance;

    private KnoxEnterpriseLicenseManager() {
    }

    public static synchronized KnoxEnterpriseLicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new KnoxEnterpriseLicenseManager();
        }
        return instance;
    }
}
