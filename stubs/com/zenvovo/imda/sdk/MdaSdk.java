// Stand-in for a part of the zenvovo IMDA SDK that the agent's copy of it lacks: with no validated identity service on this device, the factory hands out its stub client.
package com.zenvovo.imda.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenvovo.imda.sdk.client.IMdaClient;
import com.zenvovo.imda.sdk.client.MdaClientFactory;

public final class MdaSdk {
    private static final String PROVIDER_PACKAGE = "com.zenvovo.imda";

    /** External events the agent can hand to the identity service; it sends none. */
    public enum ExternalEvent {
        ;

        public long getId() {
            return ordinal();
        }
    }

    private MdaSdk() {
    }

    public static String getVersionName() {
        return "stand-in";
    }

    public static IMdaClient createClient(Context context) {
        return MdaClientFactory.create(context);
    }

    public static boolean isMdaInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PROVIDER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceAvailable(Context context) {
        return MdaServiceValidator.getServiceComponentName(context) != null;
    }
}
