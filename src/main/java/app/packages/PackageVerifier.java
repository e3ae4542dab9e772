package app.packages;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks the signature that an installed package carries.
 */
public final class PackageVerifier {
    private PackageVerifier() {
    }

    /**
     * True when the package is signed with the platform's ("android") key.
     */
    public static boolean isPlatformSigned(Context context, String packageName) {
        return context.getPackageManager().checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH;
    }
}
