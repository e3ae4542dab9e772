package unifiedapi;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The callback that an app of the unified service registers (SotiUnifiedService's registerEventListener):
 * a binder interface in the form the AIDL tool gives. The service only keeps the listeners; no event of
 * theirs is named in this code, so the interface declares none.
 */
public interface EventListener extends IInterface {
    String DESCRIPTOR = "unifiedapi.EventListener";

    /** Local-side stub: an app's listener object. */
    abstract class Stub extends android.os.Binder implements EventListener {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The listener itself when it lives in this process, else a proxy of the remote one. */
        public static EventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof EventListener) {
                return (EventListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements EventListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
