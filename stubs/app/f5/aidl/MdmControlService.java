// Stand-in for the F5 Access app's MDM control service interface (its AIDL, outside code): one XML query, one XML answer.
package app.f5.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MdmControlService extends IInterface {
    String query(String query) throws RemoteException;

    abstract class Stub extends Binder implements MdmControlService {
        private static final String DESCRIPTOR = "app.f5.aidl.MdmControlService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static MdmControlService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MdmControlService ? (MdmControlService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
