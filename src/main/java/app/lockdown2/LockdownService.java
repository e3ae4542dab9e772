/*
 * Declares the binder contract of a lockdown service together with both ends of its transport.
 * LockdownStub turns incoming transactions into calls on a concrete implementation and writes the
 * results back, while LockdownProxy turns each interface call into a synchronous transaction on a
 * remote IBinder. Arguments are read by the stub in exactly the order the proxy writes them,
 * nullable parcelables are preceded by an int presence flag, and callback objects travel as
 * binders that are rewrapped through their own stub's asInterface. A static default
 * implementation, set at most once, answers calls the remote does not recognise, and EmptyLockdown
 * supplies inert answers.
 */
package app.lockdown2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import app.snap.install.SnapAppInstallCallback;
import net.quaritor.snap.mcconnect.apppolicy.SnapAppDetails;
import net.quaritor.snap.mcconnect.lockdown.LockdownProfilePayload;
import net.quaritor.snap.mcconnect.response.AIDLResponse;
import net.quaritor.snap.mcconnect.response.InstalledSnapAppsResponse;
import net.quaritor.snap.mcconnect.response.IsMCLockdownAppliedResponse;
import net.quaritor.snap.mcconnect.response.IsSnapAppInstalledResponse;

public interface LockdownService extends IInterface {

    void addSnapAppRule(String pkgId, String activity, String availablePermission) throws RemoteException;

    /**
     * Both lists are sent as typed lists, blacklist first and whitelist second, and the stub reads
     * them back in that same order.
     */
    AIDLResponse applyAppPolicy(List<SnapAppDetails> blacklist, List<SnapAppDetails> whitelist) throws RemoteException;

    AIDLResponse applyLockdownProfile(LockdownProfilePayload profilePayload) throws RemoteException;

    void clearLockdownProfile() throws RemoteException;

    IsSnapAppInstalledResponse checkSnapAppInstalled(String pkgId, String version) throws RemoteException;

    void disableLockdown() throws RemoteException;

    InstalledSnapAppsResponse getInstalledSnapApps() throws RemoteException;

    SnapAppDetails getSnapAppDetails(String guid) throws RemoteException;

    void installSnapApp(SnapAppDetails snapApp) throws RemoteException;

    boolean isLockdownEnabled() throws RemoteException;

    IsMCLockdownAppliedResponse isLockdownApplied() throws RemoteException;

    void registerLockdownAppliedCallback(LockdownAppliedCallback appliedCallback) throws RemoteException;

    void setLockdownCallback(LockdownStateCallback callback) throws RemoteException;

    /**
     * The only method declared without RemoteException. The proxy still lets a remote failure
     * escape as an undeclared checked exception, so catching RuntimeException around it does not
     * catch that failure.
     */
    void setStatusListener(SnapAppInstallCallback listener);

    void startLockdown() throws RemoteException;

    /**
     * Inert implementation: queries return null or false and commands do nothing. asBinder returns
     * null, so an instance cannot be sent over binder as a service.
     */
    static class EmptyLockdown implements LockdownService {
        @Override // app.lockdown2.LockdownService
        public IsSnapAppInstalledResponse checkSnapAppInstalled(String pkgId, String version) {
            return null;
        }

        @Override // app.lockdown2.LockdownService
        public void clearLockdownProfile() {
        }

        @Override // app.lockdown2.LockdownService
        public SnapAppDetails getSnapAppDetails(String guid) {
            return null;
        }

        @Override // app.lockdown2.LockdownService
        public void setStatusListener(SnapAppInstallCallback listener) {
        }

        @Override // app.lockdown2.LockdownService
        public AIDLResponse applyAppPolicy(List<SnapAppDetails> list, List<SnapAppDetails> list2) {
            return null;
        }

        @Override // app.lockdown2.LockdownService
        public void setLockdownCallback(LockdownStateCallback callback) {
        }

        @Override // app.lockdown2.LockdownService
        public void addSnapAppRule(String pkgId, String activity, String availablePermission) {
        }

        @Override // app.lockdown2.LockdownService
        public void installSnapApp(SnapAppDetails snapApp) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // app.lockdown2.LockdownService
        public AIDLResponse applyLockdownProfile(LockdownProfilePayload profilePayload) {
            return null;
        }

        @Override // app.lockdown2.LockdownService
        public void disableLockdown() {
        }

        @Override // app.lockdown2.LockdownService
        public boolean isLockdownEnabled() {
            return false;
        }

        @Override // app.lockdown2.LockdownService
        public void startLockdown() {
        }

        @Override // app.lockdown2.LockdownService
        public void registerLockdownAppliedCallback(LockdownAppliedCallback appliedCallback) {
        }

        @Override // app.lockdown2.LockdownService
        public InstalledSnapAppsResponse getInstalledSnapApps() {
            return null;
        }

        @Override // app.lockdown2.LockdownService
        public IsMCLockdownAppliedResponse isLockdownApplied() {
            return null;
        }
    }

    abstract class LockdownStub extends Binder implements LockdownService {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface in
         * every stub case. A mismatch makes enforceInterface throw SecurityException before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "net.quaritor.snap.mcconnect.lockdown.IMCLockdown";
        /**
         * Wire codes, numbered 1 to 15 with each value used once. They are independent of
         * declaration order, so reordering these lines is harmless, but changing a number breaks
         * any peer that uses the old table.
         */
        static final int TRANSACTION_addSnapAppRule = 10;
        static final int TRANSACTION_applyAppPolicy = 14;
        static final int TRANSACTION_applyLockdownProfile = 5;
        static final int TRANSACTION_checkSnapAppInstalled = 12;
        static final int TRANSACTION_clearLockdownProfile = 9;
        static final int TRANSACTION_disableLockdown = 8;
        static final int TRANSACTION_getInstalledSnapApps = 11;
        static final int TRANSACTION_getSnapAppDetails = 13;
        static final int TRANSACTION_installSnapApp = 6;
        static final int TRANSACTION_isLockdownApplied = 3;
        static final int TRANSACTION_isLockdownEnabled = 1;
        static final int TRANSACTION_registerLockdownAppliedCallback = 4;
        static final int TRANSACTION_setLockdownCallback = 2;
        static final int TRANSACTION_setStatusListener = 15;
        static final int TRANSACTION_startLockdown = 7;

        public LockdownStub() {
            // Registers this object under the descriptor; that is what lets asInterface in the
            // same process return it directly instead of building a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static LockdownService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local binder registered under the descriptor is returned as is; anything else,
            // including a binder from another process, is wrapped in a LockdownProxy.
            if (iin == null || !(iin instanceof LockdownService)) {
                return new LockdownProxy(obj);
            }
            return (LockdownService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with just the descriptor so a caller can ask which
            // interface this binder serves.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Every case follows the same order: check the token, read arguments in the
                // proxy's write order, call the implementation, write the no-exception header,
                // then write any result. The proxy reads the header with readException before the
                // result, so the header must come first.
                switch (code) {
                    case TRANSACTION_isLockdownEnabled:
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result = isLockdownEnabled();
                        reply.writeNoException();
                        // Booleans travel as an int: true becomes 1 and false becomes 0, and the
                        // proxy treats any nonzero value as true.
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    case TRANSACTION_setLockdownCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // A null callback sent by the proxy reads back as a null binder, for which
                        // asInterface returns null, so setLockdownCallback must accept null.
                        setLockdownCallback(LockdownStateCallback.LockdownStateCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_isLockdownApplied:
                        data.enforceInterface(DESCRIPTOR);
                        IsMCLockdownAppliedResponse _result2 = isLockdownApplied();
                        reply.writeNoException();
                        // Nullable result encoding: a null result yields a reply of header then 0;
                        // a non-null result yields header, 1, then the object's fields. The proxy
                        // checks that int before calling CREATOR.
                        if (_result2 != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE marks the write as a return value;
                            // arguments are written with flag 0 on the proxy side.
                            _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_registerLockdownAppliedCallback:
                        data.enforceInterface(DESCRIPTOR);
                        // The applied-callback binder is rewrapped through
                        // LockdownAppliedCallbackStub.asInterface, so the implementation gets
                        // either the local callback object or a proxy that calls back into the
                        // client process.
                        registerLockdownAppliedCallback(LockdownAppliedCallback.LockdownAppliedCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_applyLockdownProfile:
                        data.enforceInterface(DESCRIPTOR);
                        // The payload is constructed through its CREATOR only when the presence
                        // flag is nonzero; a 0 flag passes null to applyLockdownProfile.
                        AIDLResponse _result3 = applyLockdownProfile(data.readInt() != 0 ? LockdownProfilePayload.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (_result3 != null) {
                            reply.writeInt(1);
                            _result3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_installSnapApp:
                        data.enforceInterface(DESCRIPTOR);
                        // Same presence-flag scheme as applyLockdownProfile: a 0 flag from the
                        // proxy means installSnapApp receives null.
                        installSnapApp(data.readInt() != 0 ? SnapAppDetails.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_startLockdown:
                        data.enforceInterface(DESCRIPTOR);
                        startLockdown();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_disableLockdown:
                        data.enforceInterface(DESCRIPTOR);
                        disableLockdown();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_clearLockdownProfile:
                        data.enforceInterface(DESCRIPTOR);
                        clearLockdownProfile();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_addSnapAppRule:
                        data.enforceInterface(DESCRIPTOR);
                        // Strings are read positionally as pkgId, activity, availablePermission;
                        // the proxy writes them in that order, so a reorder on either side
                        // silently swaps the values.
                        addSnapAppRule(data.readString(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getInstalledSnapApps:
                        data.enforceInterface(DESCRIPTOR);
                        InstalledSnapAppsResponse _result4 = getInstalledSnapApps();
                        reply.writeNoException();
                        if (_result4 != null) {
                            reply.writeInt(1);
                            _result4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_checkSnapAppInstalled:
                        data.enforceInterface(DESCRIPTOR);
                        // Read as pkgId then version, matching the two writeString calls in the
                        // proxy.
                        IsSnapAppInstalledResponse _result5 = checkSnapAppInstalled(data.readString(), data.readString());
                        reply.writeNoException();
                        if (_result5 != null) {
                            reply.writeInt(1);
                            _result5.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_getSnapAppDetails:
                        data.enforceInterface(DESCRIPTOR);
                        // The guid is the only argument; the result uses the same presence-flag
                        // encoding as the other nullable results.
                        SnapAppDetails _result6 = getSnapAppDetails(data.readString());
                        reply.writeNoException();
                        if (_result6 != null) {
                            reply.writeInt(1);
                            _result6.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_applyAppPolicy:
                        data.enforceInterface(DESCRIPTOR);
                        // The first list read is the blacklist and the second the whitelist. A
                        // null list written by the proxy is encoded as length -1 and reads back as
                        // null, not as an empty list.
                        AIDLResponse _result7 = applyAppPolicy(data.createTypedArrayList(SnapAppDetails.CREATOR), data.createTypedArrayList(SnapAppDetails.CREATOR));
                        reply.writeNoException();
                        if (_result7 != null) {
                            reply.writeInt(1);
                            _result7.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_setStatusListener /* 15 */:
                        data.enforceInterface(DESCRIPTOR);
                        // The install listener arrives as a binder and is rewrapped through
                        // SnapAppInstallCallbackStub.asInterface before being handed to the
                        // implementation.
                        setStatusListener(SnapAppInstallCallback.SnapAppInstallCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes outside the table go to Binder.onTransact, which handles the
                        // framework's own codes and returns false for others; that false is what
                        // makes a caller's transact return false and triggers its
                        // default-implementation fallback.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client side of the service. Each method obtains two pooled parcels, writes the token and
         * arguments, and transacts with flags 0, which blocks until the reply arrives. It then
         * reads the exception header and the result and recycles both parcels.
         */
        public static class LockdownProxy implements LockdownService {
            /**
             * Static, so one default is shared by all proxies in the process; it is written only
             * through LockdownStub.setDefaultImpl.
             */
            public static LockdownService defaultImpl;
            private IBinder remote;

            public LockdownProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this proxy on in a Parcel sends
                // the original binder, not a new one.
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return LockdownStub.DESCRIPTOR;
            }

            @Override // app.lockdown2.LockdownService
            public boolean isLockdownEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    boolean lockdownEnabled = false;
                    // Fallback path: only when the remote reports the code as unknown and a
                    // default is registered does the default answer. In that case the reply parcel
                    // is never read.
                    if (!this.remote.transact(LockdownStub.TRANSACTION_isLockdownEnabled, data, reply, 0) && LockdownStub.getDefaultImpl() != null) {
                        return LockdownStub.getDefaultImpl().isLockdownEnabled();
                    }
                    // readException rethrows any exception the stub recorded; it must precede
                    // readInt because the header sits in front of the result.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        lockdownEnabled = true;
                    }
                    return lockdownEnabled;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void setLockdownCallback(LockdownStateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // A null callback is sent as a null binder, and the stub delivers it to
                    // setLockdownCallback as null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(LockdownStub.TRANSACTION_setLockdownCallback, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().setLockdownCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public IsMCLockdownAppliedResponse isLockdownApplied() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    if (this.remote.transact(LockdownStub.TRANSACTION_isLockdownApplied, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                        // The flag decides between building the response and returning null, so a
                        // null here means the service returned no response object, not that the
                        // call failed.
                        return reply.readInt() != 0 ? IsMCLockdownAppliedResponse.CREATOR.createFromParcel(reply) : null;
                    }
                    return LockdownStub.getDefaultImpl().isLockdownApplied();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void registerLockdownAppliedCallback(LockdownAppliedCallback appliedCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // The callback's binder is sent, not its state. The service later calls it
                    // back through that binder, and a null callback arrives at the stub as null.
                    data.writeStrongBinder(appliedCallback != null ? appliedCallback.asBinder() : null);
                    if (this.remote.transact(LockdownStub.TRANSACTION_registerLockdownAppliedCallback, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().registerLockdownAppliedCallback(appliedCallback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public AIDLResponse applyLockdownProfile(LockdownProfilePayload profilePayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // Presence flag before the payload. For example, a null profilePayload sends
                    // token then 0, and a non-null one sends token, 1, then the payload's own
                    // fields.
                    if (profilePayload != null) {
                        data.writeInt(1);
                        // Flag 0 marks this as an argument write, in contrast to the stub's
                        // PARCELABLE_WRITE_RETURN_VALUE for results.
                        profilePayload.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(LockdownStub.TRANSACTION_applyLockdownProfile, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? AIDLResponse.CREATOR.createFromParcel(reply) : null;
                    }
                    return LockdownStub.getDefaultImpl().applyLockdownProfile(profilePayload);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void installSnapApp(SnapAppDetails snapApp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    if (snapApp != null) {
                        data.writeInt(1);
                        snapApp.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(LockdownStub.TRANSACTION_installSnapApp, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().installSnapApp(snapApp);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void startLockdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // No arguments follow the token, so the stub only checks the token before
                    // calling startLockdown.
                    if (this.remote.transact(LockdownStub.TRANSACTION_startLockdown, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().startLockdown();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void disableLockdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // Same pattern as startLockdown; there is no result, so the only thing read
                    // from the reply is the exception header.
                    if (this.remote.transact(LockdownStub.TRANSACTION_disableLockdown, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().disableLockdown();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void clearLockdownProfile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // Same pattern again: token only, and on success the reply holds nothing
                    // beyond the exception header.
                    if (this.remote.transact(LockdownStub.TRANSACTION_clearLockdownProfile, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().clearLockdownProfile();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void addSnapAppRule(String pkgId, String activity, String availablePermission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // Written in the order pkgId, activity, availablePermission, which is the
                    // order the stub's three readString calls consume them.
                    data.writeString(pkgId);
                    data.writeString(activity);
                    data.writeString(availablePermission);
                    if (this.remote.transact(LockdownStub.TRANSACTION_addSnapAppRule, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        LockdownStub.getDefaultImpl().addSnapAppRule(pkgId, activity, availablePermission);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public InstalledSnapAppsResponse getInstalledSnapApps() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    if (this.remote.transact(LockdownStub.TRANSACTION_getInstalledSnapApps, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                        // Same nullable-result decoding as isLockdownApplied: a 0 flag yields null
                        // and a nonzero flag builds the response through CREATOR.
                        return reply.readInt() != 0 ? InstalledSnapAppsResponse.CREATOR.createFromParcel(reply) : null;
                    }
                    return LockdownStub.getDefaultImpl().getInstalledSnapApps();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public IsSnapAppInstalledResponse checkSnapAppInstalled(String pkgId, String version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // pkgId goes first and version second, matching the stub's read order.
                    data.writeString(pkgId);
                    data.writeString(version);
                    if (this.remote.transact(LockdownStub.TRANSACTION_checkSnapAppInstalled, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? IsSnapAppInstalledResponse.CREATOR.createFromParcel(reply) : null;
                    }
                    return LockdownStub.getDefaultImpl().checkSnapAppInstalled(pkgId, version);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public SnapAppDetails getSnapAppDetails(String guid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    data.writeString(guid);
                    if (this.remote.transact(LockdownStub.TRANSACTION_getSnapAppDetails, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? SnapAppDetails.CREATOR.createFromParcel(reply) : null;
                    }
                    return LockdownStub.getDefaultImpl().getSnapAppDetails(guid);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public AIDLResponse applyAppPolicy(List<SnapAppDetails> blacklist, List<SnapAppDetails> whitelist) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                    // writeTypedList encodes a null list as length -1, which the stub reads back
                    // as null; an empty list stays empty. Blacklist must be written first.
                    data.writeTypedList(blacklist);
                    data.writeTypedList(whitelist);
                    if (this.remote.transact(LockdownStub.TRANSACTION_applyAppPolicy, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt() != 0 ? AIDLResponse.CREATOR.createFromParcel(reply) : null;
                    }
                    return LockdownStub.getDefaultImpl().applyAppPolicy(blacklist, whitelist);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.lockdown2.LockdownService
            public void setStatusListener(SnapAppInstallCallback listener) {
                // the interface declares no RemoteException here, so it is rethrown unchecked
                try {
                    // The parcels are obtained inside the outer try, so a failure while obtaining,
                    // writing or transacting reaches the catch below.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(LockdownStub.DESCRIPTOR);
                        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                        if (this.remote.transact(LockdownStub.TRANSACTION_setStatusListener, data, reply, 0) || LockdownStub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            LockdownStub.getDefaultImpl().setStatusListener(listener);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    // rethrowUnchecked always throws, so it never returns. The leading throw only
                    // lets the method end without a return value, and the original exception,
                    // including a RemoteException, propagates unchanged.
                    throw rethrowUnchecked(thrown);
                }
            }

            private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                // The cast to the type parameter is erased and unchecked at run time. At the call
                // site T is inferred as an unchecked type, so a checked exception passes through
                // without being declared.
                throw (T) thrown;
            }
        }

        /**
         * Null until setDefaultImpl succeeds; proxies check it only after the remote rejects a
         * transaction code.
         */
        public static LockdownService getDefaultImpl() {
            return LockdownProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(LockdownService impl) {
            // One-shot registration: once a default is set, any further call throws, even one
            // passing null. A null first call returns false and leaves the slot empty.
            if (LockdownProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                LockdownProxy.defaultImpl = impl;
                return true;
            }
        }
    }
}
