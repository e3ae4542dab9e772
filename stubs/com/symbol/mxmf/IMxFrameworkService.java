// Stand-in for the Zebra MX framework service interface, which only Zebra devices carry.
package com.symbol.mxmf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMxFrameworkService extends IInterface {
    String processXML(String xml) throws RemoteException;

    String getValue(String query) throws RemoteException;

    abstract class Stub extends Binder implements IMxFrameworkService {
        private static final String DESCRIPTOR = "com.symbol.mxmf.IMxFrameworkService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static IMxFrameworkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMxFrameworkService ? (IMxFrameworkService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
