// Stand-in for Zebra's certificate installer bridge, which only Zebra devices carry: its service is never ready here, so nothing is installed.
package com.symbol.proxyapi.bridge;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class CertInstaller {

    private CertInstaller() {
    }

    public static CertInstaller getInstanceBlocking(Context context, long timeoutMillis) {
        return new CertInstaller();
    }

    public boolean isServiceReady() {
        return false;
    }

    public List<String> getCACertificateList(String store) {
        return Collections.emptyList();
    }

    public byte[] getCACertificateInfo(String alias, String store) {
        return null;
    }

    public List<String> getClientCertificateList() {
        return Collections.emptyList();
    }

    public byte[] getClientCertificateInfo(String alias) {
        return null;
    }

    public boolean installCACertificate(String alias, byte[] certificate, String store) {
        return false;
    }

    public int installCACertificatesFromKeyStore(byte[] keyStore, String password, String store, String type) {
        return 0;
    }

    public boolean installClientCertificate(String alias, byte[] certificate) {
        return false;
    }

    public int installClientCertificatesFromKeyStore(byte[] keyStore, String password, String type) {
        return 0;
    }

    public int installPrivateKeysFromKeyStore(byte[] keyStore, String password, String type) {
        return 0;
    }

    public boolean removeCACertificate(String alias, String store) {
        return false;
    }

    public boolean removeClientCertificate(String alias) {
        return false;
    }

    public boolean removePrivateKey(String alias) {
        return false;
    }

    public boolean resetFactoryDefault(String store) {
        return false;
    }

    public boolean setAndroidKeyStorePassword(String password) {
        return false;
    }

    public boolean unlockAndroidKeyStore(String password) {
        return false;
    }
}
