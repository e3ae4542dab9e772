package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util2.HexUtils;

/**
 * A package's signature as its callers use it (written: the Zebra MX requests name the agent by
 * it, the Azure sign-in config turns it from hex into the Base64 of its redirect URI): the hex
 * SHA-1 digest of the package's first signing certificate, null when that can't be read.
 */
public class PackageSignatureProvider {
    private final Context context;

    @Inject
    public PackageSignatureProvider(Context context) {
        this.context = context;
    }

    public String getSignature(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return HexUtils.bytesToHex(MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
