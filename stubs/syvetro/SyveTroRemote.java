// Stand-in for the service interface of the Android Plus plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports.
package syvetro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface SyveTroRemote extends IInterface {

    abstract class Stub extends Binder implements SyveTroRemote {
        private static final String DESCRIPTOR = "syvetro.SyveTroRemote";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        // Only an object of this process is found: no proxy to another process stands behind this stand-in.
        public static SyveTroRemote asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SyveTroRemote ? (SyveTroRemote) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
