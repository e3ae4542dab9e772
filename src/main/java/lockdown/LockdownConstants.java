/*
 * Holds string constants for lockdown: a lockdown name, two flag keys for soft lockdown and
 * Samsung package disabling, and the package names of the platform and several apps. The private
 * constructor prevents instantiation.
 */
package lockdown;

public final class LockdownConstants {
    public static final String AFW_LOCKDOWN_NAME = "AfwLockdown";
    public static final String SOFT_LOCKDOWN_FLAG = "isAfwSoftLockdown";
    public static final String SAMSUNG_PACKAGE_DISABLING_FLAG = "isAfwSamsungPackageDisabling";

    public static final String ANDROID_PACKAGE = "android";
    public static final String SAMSUNG_AGENT_PACKAGE = "com.samsung.klmsagent";
    public static final String KNOX_CONTAINER_PACKAGE = "com.samsung.android.knox.containercore";
    public static final String AZURE_AUTHENTICATOR_PACKAGE = "com.azure.authenticator";
    public static final String ZENVOVO_PACKAGE = "com.zenvovo.imda";
    private LockdownConstants() {
    }
}
