package unifiedapi;

import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

import net.quaritor.mobicontrol.sharedservice.contracts.SotiUnifiedServiceResponse;

/**
 * The unified service's binder interface, which SotiUnifiedService serves to verified apps, in the form
 * the AIDL tool gives: its calls, the stub that reads them from a binder transaction, and the proxy that sends them.
 */
public interface UnifiedServiceInterface extends IInterface {
    String DESCRIPTOR = "unifiedapi.UnifiedServiceInterface";

    void showAdminDialog() throws RemoteException;

    void performAction(String action) throws RemoteException;

    List<ApplicationInfo> getInstalledApps() throws RemoteException;

    String replaceMacros(String text) throws RemoteException;

    List<StatusBarNotification> getActiveNotifications() throws RemoteException;

    void cancelNotification(String key) throws RemoteException;

    void registerEventListener(EventListener listener) throws RemoteException;

    SotiUnifiedServiceResponse executeScript(String script) throws RemoteException;

    void unregisterEventListeners() throws RemoteException;

    /** Local-side stub: the service's implementation, reached by other apps through transactions. */
    abstract class Stub extends android.os.Binder implements UnifiedServiceInterface {
        static final int TRANSACTION_showAdminDialog = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_performAction = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getInstalledApps = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_replaceMacros = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getActiveNotifications = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_cancelNotification = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerEventListener = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_executeScript = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_unregisterEventListeners = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The service itself when it lives in this process, else a proxy that sends each call as a transaction. */
        public static UnifiedServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof UnifiedServiceInterface) {
                return (UnifiedServiceInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_showAdminDialog:
                    showAdminDialog();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_performAction:
                    performAction(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getInstalledApps: {
                    List<ApplicationInfo> result = getInstalledApps();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_replaceMacros: {
                    String result = replaceMacros(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getActiveNotifications: {
                    List<StatusBarNotification> result = getActiveNotifications();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_cancelNotification:
                    cancelNotification(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerEventListener:
                    registerEventListener(EventListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_executeScript: {
                    SotiUnifiedServiceResponse result = executeScript(data.readString());
                    reply.writeNoException();
                    // a null marker (0) or a present one (1) before the response
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_unregisterEventListeners:
                    unregisterEventListeners();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Remote-side proxy: writes each call as onTransact reads it, and reads its reply. */
        private static final class Proxy implements UnifiedServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private interface Writer {
                void write(Parcel data);
            }

            private interface Reader<T> {
                T read(Parcel reply);
            }

            private <T> T call(int code, Writer writer, Reader<T> reader) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (writer != null) {
                        writer.write(data);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reader == null ? null : reader.read(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showAdminDialog() throws RemoteException {
                call(TRANSACTION_showAdminDialog, null, null);
            }

            @Override
            public void performAction(String action) throws RemoteException {
                call(TRANSACTION_performAction, data -> data.writeString(action), null);
            }

            @Override
            public List<ApplicationInfo> getInstalledApps() throws RemoteException {
                return call(TRANSACTION_getInstalledApps, null, reply -> reply.createTypedArrayList(ApplicationInfo.CREATOR));
            }

            @Override
            public String replaceMacros(String text) throws RemoteException {
                return call(TRANSACTION_replaceMacros, data -> data.writeString(text), Parcel::readString);
            }

            @Override
            public List<StatusBarNotification> getActiveNotifications() throws RemoteException {
                return call(TRANSACTION_getActiveNotifications, null,
                        reply -> reply.createTypedArrayList(StatusBarNotification.CREATOR));
            }

            @Override
            public void cancelNotification(String key) throws RemoteException {
                call(TRANSACTION_cancelNotification, data -> data.writeString(key), null);
            }

            @Override
            public void registerEventListener(EventListener listener) throws RemoteException {
                call(TRANSACTION_registerEventListener,
                        data -> data.writeStrongBinder(listener != null ? listener.asBinder() : null), null);
            }

            @Override
            public SotiUnifiedServiceResponse executeScript(String script) throws RemoteException {
                return call(TRANSACTION_executeScript, data -> data.writeString(script),
                        reply -> reply.readInt() != 0 ? SotiUnifiedServiceResponse.CREATOR.createFromParcel(reply) : null);
            }

            @Override
            public void unregisterEventListeners() throws RemoteException {
                call(TRANSACTION_unregisterEventListeners, null, null);
            }
        }
    }
}
