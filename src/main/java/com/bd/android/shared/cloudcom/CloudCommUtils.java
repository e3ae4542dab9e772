package com.bd.android.shared.cloudcom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bd.android.shared.BDUtils;

@SuppressWarnings("WeakerAccess")
class CloudCommUtils {

    private static final String TAG = "CloudCommUtils";

    /**
     * Ensures the base URL ends with a trailing '/'
     */
    static String buildRetrofitBaseURL(String base) {
        if (base.endsWith("/")) {
            return base;
        }

        return base + "/";
    }

    /**
     * Creates the User-Agent header used for requests
     */
    static String buildUserAgentHeader(Context ctx) {
        // A null context gives null, and the caller then omits the User-Agent header.
        if (ctx == null) {
            return null;
        }

        String package_name = ctx.getPackageName();
        String version;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(package_name, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException nne) {
            BDUtils.logDebugError(TAG, nne.toString());
            // Fallback used when the package lookup fails, so the header is always complete.
            version = "1.0_default_version";
        }

        // Get OS version and build props
        String os_version = "Android " + Build.VERSION.RELEASE;
        String phone_model = Build.MODEL;
        String phone_build = Build.ID;

        // Now construct the String
        return package_name + "/" + version + " (" + os_version + "; " + phone_model + "/" + phone_build + ")";
    }

    static String createServiceURL(String server, String service) {
        if (service != null && !service.isEmpty()) {
            //if server already ends in '/' adjust the service to not start in '/'
            // and vice versa
            if (server.endsWith("/")) {
                server += (service.startsWith("/") ? service.substring(1) : service);
            } else {
                server += (!service.startsWith("/") ? "/" + service : service);
            }

            //if after the above logic the final server still ends in a '/', remove it
            if (server.endsWith("/")) {
                server = server.substring(0, server.length() - 1);
            }
        }
        return server;
    }

}
