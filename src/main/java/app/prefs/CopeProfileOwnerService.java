/*
 * Lets one process call a profile-owner service living in another process through Android binder
 * transactions. A caller turns a binder into a CopeProfileOwnerService with
 * CopeProfileOwnerServiceStub.asInterface. In the same process that returns the service object
 * itself. Otherwise it returns a Proxy2, which packs each call into a Parcel, sends it under a
 * numbered transaction code and unpacks the reply. The service extends the stub, and onTransact
 * decodes each code, reads the arguments in the order the proxy wrote them, runs the method and
 * writes an exception header followed by the result. Both sides must agree on the descriptor, the
 * code table, the argument order and the null-marker encoding kept in ParcelUtils.
 */
package app.prefs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import app.callback.CopeCallback;
import net.quaritor.mobicontrol.afw.cope.CopeClientAndServerCertificatesParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeEventMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeMessageParcelable;
import net.quaritor.mobicontrol.afw.cope.CopeSettingsParcelable;
import net.quaritor.mobicontrol.afw.cope.CustomDataParcelable;
import net.quaritor.mobicontrol.afw.cope.MessageEntryItemParcelable;
import net.quaritor.mobicontrol.afw.cope.state.CopeAgentStateParcelable;
import net.quaritor.mobicontrol.packager.AndroidPackageDescriptor;

/**
 * Every method throws RemoteException because a call through Proxy2 can fail in the binder
 * transport, or can rethrow an exception the service wrote into its reply. A same-process call
 * runs the implementation directly.
 */
public interface CopeProfileOwnerService extends IInterface {
    /**
     * Interface token. Every proxy call writes it first, and every numbered stub case checks it
     * with enforceInterface. The stub also registers under it so queryLocalInterface can find a
     * same-process object. Both processes must use the identical string, or their calls are
     * rejected at the token check.
     */
    String DESCRIPTOR = "net.quaritor.mobicontrol.androidwork.ICopeProfileOwnerService";

    /**
     * Carries no arguments and no result, yet a caller still blocks until the service has run it,
     * because the proxy transacts synchronously.
     */
    void clearState() throws RemoteException;

    /**
     * The callback is sent as a binder reference rather than copied, so calls the service makes on
     * it are routed back to the object in the caller's process.
     */
    void registerCallback(CopeCallback callback) throws RemoteException;

    /**
     * A null message is allowed: it is sent as a single 0 marker and reaches the service as null.
     * The boolean result travels as the int 1 or 0.
     */
    boolean handleEvent(CopeEventMessageParcelable message) throws RemoteException;

    /**
     * Returned as a plain string. A null written by the service arrives at a remote caller as
     * null.
     */
    String getDeviceIdentifier() throws RemoteException;

    String getVersion() throws RemoteException;

    /**
     * Through Proxy2 the caller gets a new ArrayList rebuilt element by element from the reply,
     * not the service's own list. A null list stays null and an empty list stays empty.
     */
    List<AndroidPackageDescriptor> getPackageDescriptors() throws RemoteException;

    List<CustomDataParcelable> getCustomDataEntries() throws RemoteException;

    /**
     * Has the same argument and reply shape as getCustomDataEntries but its own transaction code,
     * so only the service's implementation tells the two apart.
     */
    List<CustomDataParcelable> getCustomDataList() throws RemoteException;

    /**
     * Both strings are written in parameter order and read back by the stub in that order. The
     * result may be null, which is marked by a 0 in the reply.
     */
    CustomDataParcelable getCustomData(String namespace, String key) throws RemoteException;

    /**
     * String lists cross with writeStringList and come back as a new ArrayList through Proxy2. A
     * null list is kept as null.
     */
    List<String> getEnabledPackages() throws RemoteException;

    List<String> getRestrictedApps() throws RemoteException;

    /**
     * The result crosses as an int, and the proxy reads any non-zero value as true.
     */
    boolean isProvisioned() throws RemoteException;

    /**
     * The permission is an int code whose meaning belongs to the service. It is written after the
     * package name and read back in that same order.
     */
    boolean hasPermission(String packageName, int permission) throws RemoteException;

    /**
     * A null array is allowed: writeByteArray sends -1 for it, and createByteArray on the stub
     * side turns that back into null.
     */
    boolean verifySignature(byte[] signature) throws RemoteException;

    /**
     * The array is sent whole with writeStringArray. A null array reaches the service as null, not
     * as an empty array.
     */
    void setHiddenPackages(String[] packages) throws RemoteException;

    void setProfileName(String profileName) throws RemoteException;

    /**
     * Sent as the int 1 or 0, and the stub treats any non-zero int as true.
     */
    void setWorkProfileEnabled(boolean enabled) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * The settings travel as a marked parcelable, the same as handleEvent's message, and the
     * boolean result comes back as 1 or 0.
     */
    boolean applySettings(CopeSettingsParcelable settings) throws RemoteException;

    boolean sendMessage(CopeMessageParcelable message) throws RemoteException;

    /**
     * This method, addMessageEntry and setCertificates each take one parcelable, which may be
     * null, and return nothing but the exception header.
     */
    void setAgentState(CopeAgentStateParcelable state) throws RemoteException;

    void addMessageEntry(MessageEntryItemParcelable entry) throws RemoteException;

    void setCertificates(CopeClientAndServerCertificatesParcelable certificates) throws RemoteException;

    List<String> getWhitelist() throws RemoteException;

    String getAgentId() throws RemoteException;

    List<String> getRequiredPackages() throws RemoteException;

    /**
     * Sent as a raw int; neither the proxy nor the stub checks its range.
     */
    void setPolicyVersion(int version) throws RemoteException;

    String getEnrollmentId() throws RemoteException;

    String getProfileName() throws RemoteException;

    /**
     * Inner classes
     */

    public static class ParcelUtils {
        /**
         * Reads the one-int marker written by writeTypedValue. A 0 gives null without touching the
         * creator, and any other value hands the rest of the parcel to the creator. Reads must
         * mirror the writer exactly, because a misaligned marker makes the creator consume the
         * wrong bytes.
         */
        static <T> T readParcelableFromParcel(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Encodes a list as its size followed by each element, each carrying its own marker. i
         * holds the writeToParcel flags and is passed through to every element. For example, a
         * list holding item a and then a null writes 2, then 1 followed by a's fields, then 0. An
         * empty list writes just 0, which keeps it distinct from null.
         */
        static <T extends Parcelable> void writeTypedList(Parcel parcel, List<T> list, int i) {
            if (list == null) {
                parcel.writeInt(-1);
                return;
            }
            parcel.writeInt(list.size());
            for (T typedValue : list) {
                writeTypedValue(parcel, typedValue, i);
            }
        }

        /**
         * Writes 1 followed by the object's own fields, or just 0 for null.
         * readParcelableFromParcel on a single value and createTypedArrayList on each list element
         * expect exactly this marker.
         */
        static <T extends Parcelable> void writeTypedValue(Parcel parcel, T t, int i) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, i);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Base class the service extends. The constructor registers the object as the local interface,
     * asInterface chooses between it and Proxy2, and onTransact turns incoming transactions into
     * calls on the abstract methods.
     */
    public static abstract class CopeProfileOwnerServiceStub extends Binder implements CopeProfileOwnerService {
        /**
         * Codes run from 1 to 29 with no gaps, whatever order they are declared in.
         */
        static final int TRANSACTION_setProfileName = 4;
		static final int TRANSACTION_applySettings = 5;
		static final int TRANSACTION_sendMessage = 6;
		static final int TRANSACTION_handleEvent = 7;
		static final int TRANSACTION_setWorkProfileEnabled = 8;
		static final int TRANSACTION_getRestrictedApps = 9;
		static final int TRANSACTION_reset = 10;
		static final int TRANSACTION_clearState = 11;
		static final int TRANSACTION_hasPermission = 12;
		static final int TRANSACTION_getDeviceIdentifier = 13;
		static final int TRANSACTION_verifySignature = 14;
		static final int TRANSACTION_getVersion = 15;
		static final int TRANSACTION_getPackageDescriptors = 16;
		static final int TRANSACTION_getCustomDataEntries = 17;
		static final int TRANSACTION_getCustomDataList = 18;
		static final int TRANSACTION_getCustomData = 19;
		static final int TRANSACTION_getEnabledPackages = 20;
		static final int TRANSACTION_getWhitelist = 21;
		static final int TRANSACTION_setCertificates = 22;
		static final int TRANSACTION_addMessageEntry = 23;
		static final int TRANSACTION_setAgentState = 24;
		static final int TRANSACTION_getAgentId = 25;
		static final int TRANSACTION_getProfileName = 26;
		static final int TRANSACTION_getEnrollmentId = 27;
		static final int TRANSACTION_setPolicyVersion = 28;
		static final int TRANSACTION_getRequiredPackages = 29;
		/**
		 * The three lowest codes are declared last. All codes from 1 to 29 lie inside the user
		 * range from IBinder.FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION. Each value is part
		 * of the wire contract, so changing one breaks calls from any peer that still uses the
		 * other value.
		 */
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_isProvisioned = 2;
		static final int TRANSACTION_setHiddenPackages = 3;

        private static class Proxy2 implements CopeProfileOwnerService {
            /**
             * Binder of the remote service. Every call is sent through it, and asBinder hands it
             * back.
             */
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Returns the remote binder itself, so passing this proxy on to another process passes
             * the original service reference, not the proxy.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Reports the descriptor locally without contacting the service.
             */
            public String getInterfaceDescriptor() {
                return CopeProfileOwnerService.DESCRIPTOR;
            }

            /**
             * Even with no arguments, the token is written and the reply header is read, so an
             * exception thrown by the service's clearState still reaches this caller.
             */
            @Override
			public void clearState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Flags 0 makes the call synchronous: transact returns only after the
                    // service's onTransact has filled obtain2.
                    this.remote.transact(TRANSACTION_clearState, obtain, obtain2, 0);
                    // Must be the first read from any reply. It consumes the header written by
                    // writeNoException, or throws the exception the service reported.
                    obtain2.readException();
                } finally {
                    // The reply is recycled before the request. Both are pooled parcels and must
                    // not be touched after this.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void registerCallback(CopeCallback callback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Writes the callback's binder rather than its fields. A null callback is
                    // written as a null binder.
                    obtain.writeStrongInterface(callback);
                    this.remote.transact(TRANSACTION_registerCallback, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public boolean handleEvent(CopeEventMessageParcelable copeEventMessageParcelable) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Arguments are written with flags 0, unlike the stub's return values. A null
                    // event is sent as a single 0.
                    ParcelUtils.writeTypedValue(obtain, copeEventMessageParcelable, 0);
                    this.remote.transact(TRANSACTION_handleEvent, obtain, obtain2, 0);
                    obtain2.readException();
                    // Any non-zero int counts as true; the stub writes exactly 1 or 0.
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * This getter and the other string getters (getVersion, getAgentId, getEnrollmentId,
             * getProfileName) read one string right after the exception header. A null from the
             * service comes back as null.
             */
            @Override
			public String getDeviceIdentifier() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getDeviceIdentifier, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public String getVersion() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getVersion, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public List<AndroidPackageDescriptor> getPackageDescriptors() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getPackageDescriptors, obtain, obtain2, 0);
                    obtain2.readException();
                    // createTypedArrayList reads the count written by writeTypedList and returns
                    // null for -1. It then reads, for each element, a marker and, when the marker
                    // is non-zero, an element built by the CREATOR.
                    return obtain2.createTypedArrayList(AndroidPackageDescriptor.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Decoded like getPackageDescriptors, but with the CustomDataParcelable creator.
             */
            @Override
			public List<CustomDataParcelable> getCustomDataEntries() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getCustomDataEntries, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createTypedArrayList(CustomDataParcelable.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Identical to getCustomDataEntries except for the transaction code it sends.
             */
            @Override
			public List<CustomDataParcelable> getCustomDataList() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getCustomDataList, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createTypedArrayList(CustomDataParcelable.CREATOR);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public CustomDataParcelable getCustomData(String namespace, String tag) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // namespace is written before tag, and the stub reads them back in that order.
                    // Swapping these two writes would swap the arguments the service sees.
                    obtain.writeString(namespace);
                    obtain.writeString(tag);
                    this.remote.transact(TRANSACTION_getCustomData, obtain, obtain2, 0);
                    obtain2.readException();
                    // The reply carries a marker int ahead of the fields, so a null from the
                    // service is returned here as null.
                    CustomDataParcelable customDataParcelable = ParcelUtils.readParcelableFromParcel(obtain2, CustomDataParcelable.CREATOR);
                    return customDataParcelable;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public List<String> getEnabledPackages() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getEnabledPackages, obtain, obtain2, 0);
                    obtain2.readException();
                    // createStringArrayList pairs with the stub's writeStringList and keeps a null
                    // list distinct from an empty one.
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            /**
             * Same reply shape as getEnabledPackages, under its own code.
             */
            @Override
			public List<String> getRestrictedApps() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getRestrictedApps, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public boolean isProvisioned() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isProvisioned, obtain, obtain2, 0);
                    obtain2.readException();
                    // Follows the same 1/0 convention as the other boolean results.
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public boolean hasPermission(String packageName, int permissionCode) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    obtain.writeString(packageName);
                    // Written after the package name. The stub's hasPermission(data.readString(),
                    // data.readInt()) depends on Java's left-to-right argument evaluation to read
                    // them in this order.
                    obtain.writeInt(permissionCode);
                    this.remote.transact(TRANSACTION_hasPermission, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public boolean verifySignature(byte[] signature) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // writeByteArray sends the length and then the bytes, or -1 for null.
                    obtain.writeByteArray(signature);
                    this.remote.transact(TRANSACTION_verifySignature, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void setHiddenPackages(String[] appList) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // A null appList is sent as -1 and reaches the service as null.
                    obtain.writeStringArray(appList);
                    this.remote.transact(TRANSACTION_setHiddenPackages, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void setProfileName(String profileName) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Only the string is sent, and nothing but the exception header is read back.
                    obtain.writeString(profileName);
                    this.remote.transact(TRANSACTION_setProfileName, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void setWorkProfileEnabled(boolean profileEnabled) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // The boolean is sent as an int because that is how the stub reads it back;
                    // the stub maps any non-zero value to true.
                    obtain.writeInt(profileEnabled ? 1 : 0);
                    this.remote.transact(TRANSACTION_setWorkProfileEnabled, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void reset() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_reset, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public boolean applySettings(CopeSettingsParcelable data) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Uses flags 0 through writeTypedValue, so a null settings object goes out as
                    // a single 0.
                    ParcelUtils.writeTypedValue(obtain, data, 0);
                    this.remote.transact(TRANSACTION_applySettings, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public boolean sendMessage(CopeMessageParcelable message) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Same pattern as applySettings: a marked parcelable in, a 1/0 int out.
                    ParcelUtils.writeTypedValue(obtain, message, 0);
                    this.remote.transact(TRANSACTION_sendMessage, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void setAgentState(CopeAgentStateParcelable state) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // Nothing follows the exception header in this reply, so nothing else is read.
                    ParcelUtils.writeTypedValue(obtain, state, 0);
                    this.remote.transact(TRANSACTION_setAgentState, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void addMessageEntry(MessageEntryItemParcelable message) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    ParcelUtils.writeTypedValue(obtain, message, 0);
                    this.remote.transact(TRANSACTION_addMessageEntry, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void setCertificates(CopeClientAndServerCertificatesParcelable certificates) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    ParcelUtils.writeTypedValue(obtain, certificates, 0);
                    // The certificates object is written with its marker like any other parcelable
                    // argument, and may be null.
                    this.remote.transact(TRANSACTION_setCertificates, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public List<String> getWhitelist() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getWhitelist, obtain, obtain2, 0);
                    obtain2.readException();
                    // Reads a string list in the same format the stub writes with writeStringList.
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public String getAgentId() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getAgentId, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public List<String> getRequiredPackages() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getRequiredPackages, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createStringArrayList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public void setPolicyVersion(int version) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    // The int is sent unchanged.
                    obtain.writeInt(version);
                    this.remote.transact(TRANSACTION_setPolicyVersion, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public String getEnrollmentId() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getEnrollmentId, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
			public String getProfileName() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(CopeProfileOwnerService.DESCRIPTOR);
                    this.remote.transact(TRANSACTION_getProfileName, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * attachInterface records this object under the descriptor. Given this binder in the same
         * process, asInterface then returns the object directly instead of wrapping it in Proxy2.
         */
        public CopeProfileOwnerServiceStub() {
            attachInterface(this, CopeProfileOwnerService.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * of this type. Otherwise it returns a new Proxy2 around the binder. The instanceof check
         * stops a local object of another type, registered under the same descriptor, from being
         * cast.
         */
        public static CopeProfileOwnerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(CopeProfileOwnerService.DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof CopeProfileOwnerService))
                    ? new Proxy2(binder) : (CopeProfileOwnerService) queryLocalInterface;
        }

        /**
         * The stub is itself the binder, so handing it to another process exposes this object's
         * onTransact to that process.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service's process for each incoming call. Each numbered case checks the
         * token, reads the arguments in the order the proxy wrote them, calls the implementation,
         * and writes the no-exception header followed by any result. Returning true marks the code
         * as handled.
         */
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
            // One local shared by every case that returns a List, whether of parcelables or of
            // strings. It is raw so that one variable can hold both.
            List verifiedStoragePackages;
            // Starts false and is set only by the setWorkProfileEnabled case.
            boolean workProfileEnabled = false;
            switch (transactionCode) {
                case TRANSACTION_registerCallback:
                    // enforceInterface reads the token the proxy wrote and rejects the call if it
                    // does not match. It has to come before any argument read, because the token
                    // sits first in the parcel.
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // The callback arrives as a binder and is turned back into a CopeCallback by
                    // that type's own asInterface before the implementation sees it.
                    registerCallback(CopeCallback.RemoteCall.asInterface(data.readStrongBinder()));
                    // writeNoException goes first in every numbered reply, because the proxy calls
                    // readException before reading any result.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isProvisioned:
                    boolean isProvisioned;
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    isProvisioned = isProvisioned();
                    reply.writeNoException();
                    // transactionCode is reused to hold the 1/0 result. The switch has already
                    // chosen this case, so the overwrite does not change dispatch.
                    transactionCode = isProvisioned ? 1 : 0;
                    reply.writeInt(transactionCode);
                    return true;
                case TRANSACTION_setHiddenPackages:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // createStringArray reads back what writeStringArray sent, and a -1 length
                    // becomes null.
                    setHiddenPackages(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setProfileName:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    setProfileName(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_applySettings:
                    boolean applySettings;
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // readParcelableFromParcel consumes the marker written by the proxy's
                    // writeTypedValue, so a null settings object reaches applySettings as null.
                    applySettings = applySettings(ParcelUtils.readParcelableFromParcel(data, CopeSettingsParcelable.CREATOR));
                    reply.writeNoException();
                    transactionCode = applySettings ? 1 : 0;
                    reply.writeInt(transactionCode);
                    return true;
                case TRANSACTION_sendMessage:
                    boolean sendMessage;
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    sendMessage = sendMessage(ParcelUtils.readParcelableFromParcel(data, CopeMessageParcelable.CREATOR));
                    reply.writeNoException();
                    transactionCode = sendMessage ? 1 : 0;
                    reply.writeInt(transactionCode);
                    return true;
                case TRANSACTION_handleEvent:
                    boolean handleEvent;
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    handleEvent = handleEvent(ParcelUtils.readParcelableFromParcel(data, CopeEventMessageParcelable.CREATOR));
                    reply.writeNoException();
                    transactionCode = handleEvent ? 1 : 0;
                    reply.writeInt(transactionCode);
                    return true;
                case TRANSACTION_setWorkProfileEnabled:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // Any non-zero int means true, matching the 1 the proxy writes.
                    if (data.readInt() != 0) {
                        workProfileEnabled = true;
                    }
                    setWorkProfileEnabled(workProfileEnabled);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getRestrictedApps:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    List restrictedApps = getRestrictedApps();
                    reply.writeNoException();
                    // writeStringList writes the count, or -1 for null, and then each string. The
                    // proxy decodes this with createStringArrayList.
                    reply.writeStringList(restrictedApps);
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearState:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    clearState();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hasPermission:
                    boolean hasPermission;
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // Java evaluates arguments left to right, so the string is read before the
                    // int, matching the proxy's write order.
                    hasPermission = hasPermission(data.readString(), data.readInt());
                    reply.writeNoException();
                    transactionCode = hasPermission ? 1 : 0;
                    reply.writeInt(transactionCode);
                    return true;
                case TRANSACTION_getDeviceIdentifier:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    String deviceIdentifier = getDeviceIdentifier();
                    reply.writeNoException();
                    reply.writeString(deviceIdentifier);
                    return true;
                case TRANSACTION_verifySignature:
                    boolean verifySignature;
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // The byte array is read in full before the implementation runs. A null array
                    // from the proxy arrives as null.
                    verifySignature = verifySignature(data.createByteArray());
                    reply.writeNoException();
                    transactionCode = verifySignature ? 1 : 0;
                    reply.writeInt(transactionCode);
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_getPackageDescriptors:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    verifiedStoragePackages = getPackageDescriptors();
                    reply.writeNoException();
                    // The flag tells each element it is being written as a return value. A null
                    // list is written as -1.
                    ParcelUtils.writeTypedList(reply, verifiedStoragePackages, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getCustomDataEntries:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // Encoded the same way as the getPackageDescriptors case, so the proxy decodes
                    // it with createTypedArrayList and the CustomDataParcelable creator.
                    verifiedStoragePackages = getCustomDataEntries();
                    reply.writeNoException();
                    ParcelUtils.writeTypedList(reply, verifiedStoragePackages, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getCustomDataList:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    verifiedStoragePackages = getCustomDataList();
                    reply.writeNoException();
                    ParcelUtils.writeTypedList(reply, verifiedStoragePackages, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getCustomData:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // The two readString calls run left to right, giving namespace and then tag,
                    // as the proxy wrote them.
                    CustomDataParcelable customData = getCustomData(data.readString(), data.readString());
                    reply.writeNoException();
                    // A null result is written as 0, for which the proxy's
                    // readParcelableFromParcel returns null.
                    ParcelUtils.writeTypedValue(reply, customData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getEnabledPackages:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    List enabledPackages = getEnabledPackages();
                    reply.writeNoException();
                    reply.writeStringList(enabledPackages);
                    return true;
                case TRANSACTION_getWhitelist:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    verifiedStoragePackages = getWhitelist();
                    reply.writeNoException();
                    // Here the shared list holds strings, so it is written with writeStringList
                    // rather than writeTypedList.
                    reply.writeStringList(verifiedStoragePackages);
                    return true;
                case TRANSACTION_setCertificates:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    setCertificates(ParcelUtils.readParcelableFromParcel(data, CopeClientAndServerCertificatesParcelable.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addMessageEntry:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // The message entry is decoded through its marker, so the implementation can
                    // receive null.
                    addMessageEntry(ParcelUtils.readParcelableFromParcel(data, MessageEntryItemParcelable.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAgentState:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    setAgentState(ParcelUtils.readParcelableFromParcel(data, CopeAgentStateParcelable.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAgentId:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    String agentId = getAgentId();
                    reply.writeNoException();
                    reply.writeString(agentId);
                    return true;
                case TRANSACTION_getProfileName:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    String profileName = getProfileName();
                    reply.writeNoException();
                    reply.writeString(profileName);
                    return true;
                case TRANSACTION_getEnrollmentId:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    String enrollmentId = getEnrollmentId();
                    reply.writeNoException();
                    reply.writeString(enrollmentId);
                    return true;
                case TRANSACTION_setPolicyVersion:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    // The int is passed through exactly as the proxy wrote it.
                    setPolicyVersion(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getRequiredPackages:
                    data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    verifiedStoragePackages = getRequiredPackages();
                    reply.writeNoException();
                    reply.writeStringList(verifiedStoragePackages);
                    return true;
                // Answered with the bare descriptor, with no token check and no exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(CopeProfileOwnerService.DESCRIPTOR);
                    return true;
                default:
                    // user transaction codes are checked against the descriptor before falling back
                    if (transactionCode >= IBinder.FIRST_CALL_TRANSACTION && transactionCode <= IBinder.LAST_CALL_TRANSACTION) {
                        data.enforceInterface(CopeProfileOwnerService.DESCRIPTOR);
                    }
                    // Binder.onTransact handles the remaining system codes and returns false for
                    // codes it does not recognise.
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }
    }

    /**
     * Implementation that does nothing. Every getter returns null, every boolean method returns
     * false and every void method returns at once. It holds no state, so repeated calls always
     * give the same answers.
     */
    public static class NullImpl implements CopeProfileOwnerService {
        @Override
		public String getAgentId() throws RemoteException {
            return null;
        }

        @Override
		public List<CustomDataParcelable> getCustomDataEntries() throws RemoteException {
            return null;
        }

        @Override
		public List<CustomDataParcelable> getCustomDataList() throws RemoteException {
            return null;
        }

        @Override
		public CustomDataParcelable getCustomData(String namespace, String tag) throws RemoteException {
            return null;
        }

        @Override
		public String getDeviceIdentifier() throws RemoteException {
            return null;
        }

        @Override
		public String getVersion() throws RemoteException {
            return null;
        }

        @Override
		public List<AndroidPackageDescriptor> getPackageDescriptors() throws RemoteException {
            return null;
        }

        @Override
		public String getProfileName() throws RemoteException {
            return null;
        }

        @Override
		public List<String> getRequiredPackages() throws RemoteException {
            return null;
        }

        @Override
		public List<String> getEnabledPackages() throws RemoteException {
            return null;
        }

        @Override
		public List<String> getRestrictedApps() throws RemoteException {
            return null;
        }

        @Override
		public List<String> getWhitelist() throws RemoteException {
            return null;
        }

        @Override
		public String getEnrollmentId() throws RemoteException {
            return null;
        }

        /**
         * The void methods from here down to clearState ignore their arguments, including null
         * ones.
         */
        @Override
		public void addMessageEntry(MessageEntryItemParcelable message) throws RemoteException {
        }

        @Override
		public void setPolicyVersion(int version) throws RemoteException {
        }

        @Override
		public void setHiddenPackages(String[] appList) throws RemoteException {
        }

        @Override
		public void setCertificates(CopeClientAndServerCertificatesParcelable certificates) throws RemoteException {
        }

        @Override
		public void setProfileName(String profileName) throws RemoteException {
        }

        @Override
		public void setAgentState(CopeAgentStateParcelable state) throws RemoteException {
        }

        @Override
		public void setWorkProfileEnabled(boolean profileEnabled) throws RemoteException {
        }

        @Override
		public void reset() throws RemoteException {
        }

        @Override
		public void clearState() throws RemoteException {
        }

        /**
         * The boolean methods report false, the same value a remote caller would decode from a 0
         * in a reply.
         */
        @Override
		public boolean applySettings(CopeSettingsParcelable data) throws RemoteException {
            return false;
        }

        @Override
		public boolean sendMessage(CopeMessageParcelable message) throws RemoteException {
            return false;
        }

        @Override
		public boolean handleEvent(CopeEventMessageParcelable message) throws RemoteException {
            return false;
        }

        @Override
		public boolean isProvisioned() throws RemoteException {
            return false;
        }

        @Override
		public boolean hasPermission(String packageName, int permissionCode) throws RemoteException {
            return false;
        }

        @Override
		public boolean verifySignature(byte[] signature) throws RemoteException {
            return false;
        }

        @Override
		public void registerCallback(CopeCallback callback) throws RemoteException {
        }

        /**
         * Returns null because no binder stands behind this object. Code that calls asBinder on it
         * must handle null, and asInterface given that null also returns null.
         */
        @Override
		public IBinder asBinder() {
            return null;
        }
    }
}
