package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.options.f_2;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates app version based signature.
 */
public final class AppVersionSignatures {

    /**
     * One signature per package name, kept for the life of the process.
     */
    private static final ConcurrentMap<String, f_2> SIGNATURE_CACHE = new ConcurrentHashMap<>();

    private static PackageInfo loadPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }

    private static String getVersionString(PackageInfo packageInfo) {
        if (packageInfo != null) {
            return String.valueOf(packageInfo.versionCode);
        }
        // Without package info a random UUID is used, so the signature matches no earlier run; it
        // is still cached, so it stays fixed within this process.
        return UUID.randomUUID().toString();
    }

    public static f_2 getSignature(Context context) {

        String packageName = context.getPackageName();
        f_2 result = SIGNATURE_CACHE.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // If another thread stored a signature first, that one is returned, so all callers
            // share one instance.
            f_2 currentResult = SIGNATURE_CACHE.putIfAbsent(packageName, result);
            if (currentResult != null) {
                result = currentResult;
            }
        }

        return result;
    }

    private static f_2 createSignature(Context context) {
        PackageInfo packageInfo = loadPackageInfo(context);
        String versionCode = getVersionString(packageInfo);
        return new ObjectKey(versionCode);
    }
}
