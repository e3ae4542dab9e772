package v1;

/**
 * Binder interface of the callback that is handed to the unused app restrictions backport service.
 */
public interface UnusedAppRestrictionsBackportCallback extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements UnusedAppRestrictionsBackportCallback {

        private static class Proxy implements UnusedAppRestrictionsBackportCallback {
            private android.os.IBinder remote;

            /**
             * This holds the remote binder, so calls made through the proxy cross the process
             * boundary.
             */
            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }
        }

        /**
         * Returns the local implementation if the binder has one, otherwise a proxy around the binder.
         */
        public static UnusedAppRestrictionsBackportCallback asInterface(android.os.IBinder binder) {
            // A null binder yields null, so callers must accept a null callback.
            if ((binder == null)) {
                return null;
            }
            // A binder from the same process returns its local object, which skips parceling.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof UnusedAppRestrictionsBackportCallback)) {
                return ((UnusedAppRestrictionsBackportCallback) iin);
            }
            return new Proxy(binder);
        }

    }

    /**
     * Replacing '$' with '.' gives the dotted interface name. The stub and every client must use
     * exactly this string.
     */
    public final java.lang.String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');
}
