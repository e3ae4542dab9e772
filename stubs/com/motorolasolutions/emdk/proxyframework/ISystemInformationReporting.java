// Stand-in for a Zebra (Motorola Solutions) EMDK service interface, which only Zebra devices carry.
package com.motorolasolutions.emdk.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemInformationReporting extends IInterface {
    String getMXVersionInfo() throws RemoteException;

    abstract class Stub extends Binder implements ISystemInformationReporting {
        private static final String DESCRIPTOR = "com.motorolasolutions.emdk.proxyframework.ISystemInformationReporting";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static ISystemInformationReporting asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISystemInformationReporting ? (ISystemInformationReporting) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
