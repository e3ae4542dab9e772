/*
 * Finds the NetworkInfo for a connectivity broadcast. It uses the intent's "networkInfo" extra
 * when present, falls back to the ConnectivityManager's active network, and throws
 * IllegalStateException when neither gives one.
 */
package app.datausage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

public final class NetworkInfoResolver {

    private static final String NULL_NETWORK_INFO_MESSAGE = "The android.net.NetworkInfo is null. It might be because android.net.NetworkInfo is deprecated.";

    private final ConnectivityManager connectivityManager;

    @Inject
    public NetworkInfoResolver(Context context) {
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The instanceof test also yields false for a null service, so the field ends up null
        // instead of failing the cast; resolveNetworkInfo then skips the fallback.
        this.connectivityManager = service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
    }

    public android.net.NetworkInfo resolveNetworkInfo(Intent intent) {
        android.net.NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
        if (networkInfo == null) {
            networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        }

        if (networkInfo == null) {
            throw new IllegalStateException(NULL_NETWORK_INFO_MESSAGE);
        }

        return networkInfo;
    }
}
