// Stand-in for Sony's enterprise configuration API, which only Sony devices carry: with no service behind it, requests fail.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class Configuration {
    /** Returned for a request that no service takes. */
    private static final int NO_SERVICE = -1;

    public Configuration(Context context) {
    }

    public int installPackage(ComponentName admin, boolean options, Uri packageUri, InstallObserver observer) {
        return NO_SERVICE;
    }

    public int uninstallPackage(ComponentName admin, boolean flags, String packageName, boolean keepData,
                                UninstallObserver observer) {
        return NO_SERVICE;
    }

    public int installCertFromDer(ComponentName admin, byte[] certificate, int usage) {
        return NO_SERVICE;
    }

    public int installCertFromPkcs12(ComponentName admin, byte[] pkcs12, String password, String alias, int usage) {
        return NO_SERVICE;
    }

    public List<String> listCertificates(int type, int usage) {
        return Collections.emptyList();
    }

    public boolean removeCertificate(ComponentName admin, int type, int usage, String alias) {
        return false;
    }

    public void addEasAccount(ComponentName admin, String name, String sender, String serverAddress, String user,
                              String password, String path, int port, String security, boolean acceptAllCertificates,
                              String signature, String description, boolean sync, boolean notify,
                              boolean removeOtherAccounts) {
        throw new IllegalStateException("No Sony enterprise service on this device");
    }

    public void removeEmailAccount(ComponentName admin, String id) {
        throw new IllegalStateException("No Sony enterprise service on this device");
    }
}
