package app.prefs;

import android.app.admin.SystemUpdatePolicy;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.callback.CopeCallback;

/**
 * The device owner's policy service as the work profile of a company-owned device reaches it over
 * a binder: what the profile may not set itself (user restrictions, global and secure settings,
 * keyguard features, support messages, the system update policy, account management) is set by
 * the device owner on its behalf. Each call may fail as a remote call does. Both sides must agree
 * on DESCRIPTOR, the transaction codes and the order of the arguments (Stub and its Proxy).
 */
public interface DevicePolicyService extends IInterface {
    String DESCRIPTOR = "app.prefs.DevicePolicyService";

    /**
     * The service calls the callback back once it is ready (its injector built).
     */
    void registerCallback(CopeCallback callback) throws RemoteException;

    void addUserRestriction(String restriction) throws RemoteException;

    void clearUserRestriction(String restriction) throws RemoteException;

    boolean hasUserRestriction(String restriction) throws RemoteException;

    int getKeyguardDisabledFeatures() throws RemoteException;

    void setKeyguardDisabledFeatures(int which) throws RemoteException;

    SystemUpdatePolicy getSystemUpdatePolicy() throws RemoteException;

    void setSystemUpdatePolicy(SystemUpdatePolicy policy) throws RemoteException;

    void setApplicationRestrictions(String packageName, Bundle settings) throws RemoteException;

    void setGlobalSetting(String name, String value) throws RemoteException;

    void setSecureSetting(String name, String value) throws RemoteException;

    void setLongSupportMessage(String message) throws RemoteException;

    void setShortSupportMessage(String message) throws RemoteException;

    void setModifyAccountsDisabled(int isDisabled) throws RemoteException;

    /**
     * Server side of the contract: onTransact unpacks each call and hands it to the implementation.
     * A Parcelable argument or result is written with a presence marker (writeTypedObject), so null
     * travels as null.
     */
    abstract class Stub extends Binder implements DevicePolicyService {
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_addUserRestriction = 2;
        static final int TRANSACTION_clearUserRestriction = 3;
        static final int TRANSACTION_hasUserRestriction = 4;
        static final int TRANSACTION_getKeyguardDisabledFeatures = 5;
        static final int TRANSACTION_setKeyguardDisabledFeatures = 6;
        static final int TRANSACTION_getSystemUpdatePolicy = 7;
        static final int TRANSACTION_setSystemUpdatePolicy = 8;
        static final int TRANSACTION_setApplicationRestrictions = 9;
        static final int TRANSACTION_setGlobalSetting = 10;
        static final int TRANSACTION_setSecureSetting = 11;
        static final int TRANSACTION_setLongSupportMessage = 12;
        static final int TRANSACTION_setShortSupportMessage = 13;
        static final int TRANSACTION_setModifyAccountsDisabled = 14;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the object itself when it lives in this process, else a Proxy.
         */
        public static DevicePolicyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof DevicePolicyService ? (DevicePolicyService) local : new Proxy(binder);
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
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_setModifyAccountsDisabled) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    registerCallback(CopeCallback.RemoteCall.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addUserRestriction:
                    addUserRestriction(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearUserRestriction:
                    clearUserRestriction(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hasUserRestriction:
                    boolean restricted = hasUserRestriction(data.readString());
                    reply.writeNoException();
                    reply.writeInt(restricted ? 1 : 0);
                    return true;
                case TRANSACTION_getKeyguardDisabledFeatures:
                    int features = getKeyguardDisabledFeatures();
                    reply.writeNoException();
                    reply.writeInt(features);
                    return true;
                case TRANSACTION_setKeyguardDisabledFeatures:
                    setKeyguardDisabledFeatures(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSystemUpdatePolicy:
                    SystemUpdatePolicy policy = getSystemUpdatePolicy();
                    reply.writeNoException();
                    reply.writeTypedObject(policy, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_setSystemUpdatePolicy:
                    setSystemUpdatePolicy(data.readTypedObject(SystemUpdatePolicy.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setApplicationRestrictions:
                    // The package name is read before the bundle, as the proxy writes them.
                    String packageName = data.readString();
                    setApplicationRestrictions(packageName, data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setGlobalSetting:
                    setGlobalSetting(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSecureSetting:
                    setSecureSetting(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLongSupportMessage:
                    setLongSupportMessage(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setShortSupportMessage:
                    setShortSupportMessage(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    setModifyAccountsDisabled(data.readInt());
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Client side for a binder in another process: each call writes the token and its
         * arguments in the order onTransact reads them, and reads the exception header first.
         */
        private static class Proxy implements DevicePolicyService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            private void sendString(int code, String value) throws RemoteException {
                Parcel data = request();
                data.writeString(value);
                send(code, data);
            }

            private void sendStrings(int code, String first, String second) throws RemoteException {
                Parcel data = request();
                data.writeString(first);
                data.writeString(second);
                send(code, data);
            }

            private void sendInt(int code, int value) throws RemoteException {
                Parcel data = request();
                data.writeInt(value);
                send(code, data);
            }

            private int readInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerCallback(CopeCallback callback) throws RemoteException {
                Parcel data = request();
                // The callback travels as a binder reference, not as data.
                data.writeStrongInterface(callback);
                send(TRANSACTION_registerCallback, data);
            }

            @Override
            public void addUserRestriction(String restriction) throws RemoteException {
                sendString(TRANSACTION_addUserRestriction, restriction);
            }

            @Override
            public void clearUserRestriction(String restriction) throws RemoteException {
                sendString(TRANSACTION_clearUserRestriction, restriction);
            }

            @Override
            public boolean hasUserRestriction(String restriction) throws RemoteException {
                Parcel data = request();
                data.writeString(restriction);
                return readInt(TRANSACTION_hasUserRestriction, data) != 0;
            }

            @Override
            public int getKeyguardDisabledFeatures() throws RemoteException {
                return readInt(TRANSACTION_getKeyguardDisabledFeatures, request());
            }

            @Override
            public void setKeyguardDisabledFeatures(int which) throws RemoteException {
                sendInt(TRANSACTION_setKeyguardDisabledFeatures, which);
            }

            @Override
            public SystemUpdatePolicy getSystemUpdatePolicy() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSystemUpdatePolicy, request());
                try {
                    return reply.readTypedObject(SystemUpdatePolicy.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setSystemUpdatePolicy(SystemUpdatePolicy policy) throws RemoteException {
                Parcel data = request();
                data.writeTypedObject(policy, 0);
                send(TRANSACTION_setSystemUpdatePolicy, data);
            }

            @Override
            public void setApplicationRestrictions(String packageName, Bundle settings) throws RemoteException {
                Parcel data = request();
                data.writeString(packageName);
                data.writeTypedObject(settings, 0);
                send(TRANSACTION_setApplicationRestrictions, data);
            }

            @Override
            public void setGlobalSetting(String name, String value) throws RemoteException {
                sendStrings(TRANSACTION_setGlobalSetting, name, value);
            }

            @Override
            public void setSecureSetting(String name, String value) throws RemoteException {
                sendStrings(TRANSACTION_setSecureSetting, name, value);
            }

            @Override
            public void setLongSupportMessage(String message) throws RemoteException {
                sendString(TRANSACTION_setLongSupportMessage, message);
            }

            @Override
            public void setShortSupportMessage(String message) throws RemoteException {
                sendString(TRANSACTION_setShortSupportMessage, message);
            }

            @Override
            public void setModifyAccountsDisabled(int isDisabled) throws RemoteException {
                sendInt(TRANSACTION_setModifyAccountsDisabled, isDisabled);
            }
        }
    }
}
