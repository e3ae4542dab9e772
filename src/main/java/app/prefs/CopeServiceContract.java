package app.prefs;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import app.callback.CopeCallback;
import net.quaritor.mobicontrol.afw.cope.CopeMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.FeatureReportDescriptorParcelable;
import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable;

/**
 * Binder contract of the device owner's service for the work profile's agent
 * (net.quaritor.mobicontrol.afw.cope.CopeManagedDeviceService). Proxy and stub agree on DESCRIPTOR,
 * on each method's transaction code and on the order of arguments and results; a parcelable
 * travels behind a presence marker (CopeProfileOwnerService.ParcelUtils).
 */
public interface CopeServiceContract extends IInterface {
    String DESCRIPTOR = "app.prefs.CopeServiceContract";

    /** Calls the callback back once the device owner's injector is built. */
    void runWhenInjectorReady(CopeCallback callback) throws RemoteException;

    void sendBroadcast(Intent broadcastIntent) throws RemoteException;

    boolean sendCustomData(byte[] dataBuffer) throws RemoteException;

    void onProfileOwnerOnline() throws RemoteException;

    ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException;

    void syncApplications() throws RemoteException;

    void handleProfileOwnerEvent() throws RemoteException;

    boolean isReady() throws RemoteException;

    void runScripts(String[] cmds) throws RemoteException;

    boolean sendMessage(CopeMessageParcelable message) throws RemoteException;

    boolean installExistingPackage(String pkgName) throws RemoteException;

    boolean uninstallPackage(String pkgName) throws RemoteException;

    String getConfigurationDetails() throws RemoteException;

    boolean applySetting(String group, String name, String value) throws RemoteException;

    void applyPasswordPolicy(PasswordPolicyParcelable passwordPolicy) throws RemoteException;

    void updateFeatureReports(FeatureReportDescriptorParcelable[] reports) throws RemoteException;

    /**
     * Server side: onTransact unpacks each call and dispatches it to the implementation.
     */
    abstract class Stub extends Binder implements CopeServiceContract {
        static final int TRANSACTION_runWhenInjectorReady = 1;
        static final int TRANSACTION_sendBroadcast = 2;
        static final int TRANSACTION_sendCustomData = 3;
        static final int TRANSACTION_onProfileOwnerOnline = 4;
        static final int TRANSACTION_openFileDescriptor = 5;
        static final int TRANSACTION_syncApplications = 6;
        static final int TRANSACTION_handleProfileOwnerEvent = 7;
        static final int TRANSACTION_isReady = 8;
        static final int TRANSACTION_runScripts = 9;
        static final int TRANSACTION_sendMessage = 10;
        static final int TRANSACTION_installExistingPackage = 11;
        static final int TRANSACTION_uninstallPackage = 12;
        static final int TRANSACTION_getConfigurationDetails = 13;
        static final int TRANSACTION_applySetting = 14;
        static final int TRANSACTION_applyPasswordPolicy = 15;
        static final int TRANSACTION_updateFeatureReports = 16;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when the binder lives in this process, else a
         * proxy that makes the calls across processes.
         */
        public static CopeServiceContract asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface instanceof CopeServiceContract) ? (CopeServiceContract) iInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_runWhenInjectorReady || code > TRANSACTION_updateFeatureReports) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_runWhenInjectorReady:
                    runWhenInjectorReady(CopeCallback.RemoteCall.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendBroadcast:
                    sendBroadcast(CopeProfileOwnerService.ParcelUtils.readParcelableFromParcel(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendCustomData:
                    writeBoolean(reply, sendCustomData(data.createByteArray()));
                    return true;
                case TRANSACTION_onProfileOwnerOnline:
                    onProfileOwnerOnline();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openFileDescriptor:
                    ParcelFileDescriptor descriptor = openFileDescriptor(data.readString());
                    reply.writeNoException();
                    CopeProfileOwnerService.ParcelUtils.writeTypedValue(reply, descriptor,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_syncApplications:
                    syncApplications();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_handleProfileOwnerEvent:
                    handleProfileOwnerEvent();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isReady:
                    writeBoolean(reply, isReady());
                    return true;
                case TRANSACTION_runScripts:
                    runScripts(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendMessage:
                    writeBoolean(reply, sendMessage(CopeProfileOwnerService.ParcelUtils.readParcelableFromParcel(data,
                            CopeMessageParcelable.CREATOR)));
                    return true;
                case TRANSACTION_installExistingPackage:
                    writeBoolean(reply, installExistingPackage(data.readString()));
                    return true;
                case TRANSACTION_uninstallPackage:
                    writeBoolean(reply, uninstallPackage(data.readString()));
                    return true;
                case TRANSACTION_getConfigurationDetails:
                    String details = getConfigurationDetails();
                    reply.writeNoException();
                    reply.writeString(details);
                    return true;
                case TRANSACTION_applySetting:
                    writeBoolean(reply, applySetting(data.readString(), data.readString(), data.readString()));
                    return true;
                case TRANSACTION_applyPasswordPolicy:
                    applyPasswordPolicy(CopeProfileOwnerService.ParcelUtils.readParcelableFromParcel(data,
                            PasswordPolicyParcelable.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    updateFeatureReports(data.createTypedArray(FeatureReportDescriptorParcelable.CREATOR));
                    reply.writeNoException();
                    return true;
            }
        }

        private static void writeBoolean(Parcel reply, boolean value) {
            reply.writeNoException();
            reply.writeInt(value ? 1 : 0);
        }

        /**
         * Client side: each call writes the token and its arguments in the order onTransact reads
         * them, and reads the exception header before any result.
         */
        private static class Proxy implements CopeServiceContract {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends the call and hands back the reply, exception header read; the caller recycles it. */
            private Parcel transact(int code, Parcel data) throws RemoteException {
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

            private void call(int code, Parcel data) throws RemoteException {
                transact(code, data).recycle();
            }

            private boolean callForBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = transact(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void runWhenInjectorReady(CopeCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStrongInterface(callback);
                call(TRANSACTION_runWhenInjectorReady, data);
            }

            @Override
            public void sendBroadcast(Intent broadcastIntent) throws RemoteException {
                Parcel data = request();
                CopeProfileOwnerService.ParcelUtils.writeTypedValue(data, broadcastIntent, 0);
                call(TRANSACTION_sendBroadcast, data);
            }

            @Override
            public boolean sendCustomData(byte[] dataBuffer) throws RemoteException {
                Parcel data = request();
                data.writeByteArray(dataBuffer);
                return callForBoolean(TRANSACTION_sendCustomData, data);
            }

            @Override
            public void onProfileOwnerOnline() throws RemoteException {
                call(TRANSACTION_onProfileOwnerOnline, request());
            }

            @Override
            public ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException {
                Parcel data = request();
                data.writeString(path);
                Parcel reply = transact(TRANSACTION_openFileDescriptor, data);
                try {
                    return CopeProfileOwnerService.ParcelUtils.readParcelableFromParcel(reply,
                            ParcelFileDescriptor.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void syncApplications() throws RemoteException {
                call(TRANSACTION_syncApplications, request());
            }

            @Override
            public void handleProfileOwnerEvent() throws RemoteException {
                call(TRANSACTION_handleProfileOwnerEvent, request());
            }

            @Override
            public boolean isReady() throws RemoteException {
                return callForBoolean(TRANSACTION_isReady, request());
            }

            @Override
            public void runScripts(String[] cmds) throws RemoteException {
                Parcel data = request();
                data.writeStringArray(cmds);
                call(TRANSACTION_runScripts, data);
            }

            @Override
            public boolean sendMessage(CopeMessageParcelable message) throws RemoteException {
                Parcel data = request();
                CopeProfileOwnerService.ParcelUtils.writeTypedValue(data, message, 0);
                return callForBoolean(TRANSACTION_sendMessage, data);
            }

            @Override
            public boolean installExistingPackage(String pkgName) throws RemoteException {
                Parcel data = request();
                data.writeString(pkgName);
                return callForBoolean(TRANSACTION_installExistingPackage, data);
            }

            @Override
            public boolean uninstallPackage(String pkgName) throws RemoteException {
                Parcel data = request();
                data.writeString(pkgName);
                return callForBoolean(TRANSACTION_uninstallPackage, data);
            }

            @Override
            public String getConfigurationDetails() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getConfigurationDetails, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean applySetting(String group, String name, String value) throws RemoteException {
                Parcel data = request();
                data.writeString(group);
                data.writeString(name);
                data.writeString(value);
                return callForBoolean(TRANSACTION_applySetting, data);
            }

            @Override
            public void applyPasswordPolicy(PasswordPolicyParcelable passwordPolicy) throws RemoteException {
                Parcel data = request();
                CopeProfileOwnerService.ParcelUtils.writeTypedValue(data, passwordPolicy, 0);
                call(TRANSACTION_applyPasswordPolicy, data);
            }

            @Override
            public void updateFeatureReports(FeatureReportDescriptorParcelable[] reports) throws RemoteException {
                Parcel data = request();
                data.writeTypedArray(reports, 0);
                call(TRANSACTION_updateFeatureReports, data);
            }
        }
    }
}
