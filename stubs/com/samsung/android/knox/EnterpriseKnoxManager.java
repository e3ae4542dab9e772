// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.keystore.CertificatePolicy;

public class EnterpriseKnoxManager {

    private static EnterpriseKnoxManager instance;

    private final CertificatePolicy certificatePolicy;

    private EnterpriseKnoxManager(Context context) {
        certificatePolicy = new CertificatePolicy(EnterpriseDeviceManager.getInstance(context).getCertificateProvisioning());
    }

    public static synchronized EnterpriseKnoxManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseKnoxManager(context);
        }
        return instance;
    }

    public CertificatePolicy getCertificatePolicy() {
        return certificatePolicy;
    }
}
