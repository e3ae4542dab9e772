/*
 * Holds only constants, namely two Honeywell package names and the autoconfig-end broadcast
 * action, and its private constructor prevents instances.
 */
package garvanix;

public final class HoneywellPackages {



    public static final String AUTOINSTALL_PACKAGE = "com.honeywell.systemtools.autoinstall";

    public static final String AUTOCONFIG_END_ACTION = "android.intent.action.autoconfig_end";

    public static final String CERT_INSTALLER_PACKAGE = "com.honeywell.certinstaller";

    private HoneywellPackages() {}
}
