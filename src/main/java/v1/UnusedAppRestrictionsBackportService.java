/*
 * Binder interface for the unused app restrictions backport service, with registerCallback as its
 * single call. Stub is the service side and attaches itself under DESCRIPTOR. In onTransact it
 * checks the caller's interface token and answers descriptor queries. A registerCallback
 * transaction becomes a local call, with the callback binder converted through the callback Stub's
 * asInterface, and any other code goes to the Binder default handling.
 */
package v1;

/**
 * Binder interface of the unused app restrictions backport service.
 */
public interface UnusedAppRestrictionsBackportService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements UnusedAppRestrictionsBackportService {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @SuppressWarnings("SuspiciousIndentAfterControlStatement")
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            final java.lang.String descriptor = DESCRIPTOR;
            // Only user-defined transaction codes carry the interface token, so system codes such
            // as INTERFACE_TRANSACTION skip the check.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION) && (code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                // Check that the caller used this interface's descriptor
                data.enforceInterface(descriptor);
            }
            if ((code == INTERFACE_TRANSACTION)) {
                reply.writeString(descriptor);
                return true;
            }

            switch (code) {
                case UnusedAppRestrictionsBackportService.Stub.TRANSACTION_registerCallback:
                    UnusedAppRestrictionsBackportCallback _arg0;
                    // The callback arrives as a binder; asInterface returns the local object in
                    // the same process, a proxy otherwise, or null for a null binder.
                    _arg0 = UnusedAppRestrictionsBackportCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // No reply is written, since registerCallback returns nothing.
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Code of the only transaction handled, the first user-defined call code.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    }

    /**
     * Dollar signs are replaced with dots when the field is initialized, and the resulting dotted
     * name is used for both attachInterface and enforceInterface.
     */
    public final java.lang.String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    /**
     * Registers the given callback with the service.
     */

    public void registerCallback(UnusedAppRestrictionsBackportCallback callback) throws android.os.RemoteException;
}
