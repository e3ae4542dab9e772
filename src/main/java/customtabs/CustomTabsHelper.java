package customtabs;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Picks the browser that opens custom tabs: the default browser when it offers the custom tabs
 * service, else the first one that does; null when none does.
 */
public final class CustomTabsHelper {
    private CustomTabsHelper() {
    }

    public static String getPackageNameToUse(final Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
