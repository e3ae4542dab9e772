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
 * the AIDL tool gives: its calls, and the stub that reads them from a binder transaction.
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
    }
}
