// Stand-in for Honeywell's certificate service interface, which only Honeywell devices carry.
package com.honeywell.hsps.certificateservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICertificateService extends IInterface {
    boolean addVPNCertificate(String filePath, String fileName, String password) throws RemoteException;

    boolean deleteVPNCertificate(String fileName) throws RemoteException;

    CertificateHolder listVPNCertificates() throws RemoteException;

    abstract class Stub extends Binder implements ICertificateService {
        private static final String DESCRIPTOR = "com.honeywell.hsps.certificateservice.ICertificateService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static ICertificateService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICertificateService ? (ICertificateService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
