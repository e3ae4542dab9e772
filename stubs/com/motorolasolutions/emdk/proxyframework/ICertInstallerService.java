// Stand-in for a Zebra (Motorola Solutions) EMDK service interface, which only Zebra devices carry.
package com.motorolasolutions.emdk.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ICertInstallerService extends IInterface {
    byte[] getCACertificateInfo(String alias, String store) throws RemoteException;

    List<String> getCACertificateList(String store) throws RemoteException;

    byte[] getClientCertificateInfo(String alias) throws RemoteException;

    List<String> getClientCertificateList() throws RemoteException;

    boolean installCACertificate(String alias, byte[] certificate, String store) throws RemoteException;

    int installCACertificatesFromKeyStore(byte[] keyStore, String password, String alias, String store) throws RemoteException;

    boolean installClientCertificate(String alias, byte[] certificate) throws RemoteException;

    int installClientCertificatesFromKeyStore(byte[] keyStore, String password, String store) throws RemoteException;

    int installPrivateKeysFromKeyStore(byte[] keyStore, String password, String store) throws RemoteException;

    boolean removeCACertificate(String alias, String store) throws RemoteException;

    boolean removeClientCertificate(String alias) throws RemoteException;

    boolean removePrivateKey(String alias) throws RemoteException;

    boolean resetFactoryDefault(String store) throws RemoteException;

    boolean setAndroidKeyStorePassword(String password) throws RemoteException;

    boolean unlockAndroidKeyStore(String password) throws RemoteException;

    abstract class Stub extends Binder implements ICertInstallerService {
        private static final String DESCRIPTOR = "com.motorolasolutions.emdk.proxyframework.ICertInstallerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static ICertInstallerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICertInstallerService ? (ICertInstallerService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
