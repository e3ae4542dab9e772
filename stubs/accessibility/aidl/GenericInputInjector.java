// Stand-in for the input injection service interface of the accessibility plug-in (an outside app that only devices with the plug-in carry), under the name the agent imports; Stub.asInterface finds only an object of this process.
package accessibility.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface GenericInputInjector extends IInterface {

    abstract class InjectorStub extends Binder implements GenericInputInjector {
        private static final String DESCRIPTOR = "accessibility.aidl.GenericInputInjector";

        public InjectorStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GenericInputInjector asInterface(IBinder binder) {
            return binder == null ? null : (GenericInputInjector) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
