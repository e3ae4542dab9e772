/*
 * Airplane mode setter that passes the requested value straight to the platform
 * ConnectivityManager.
 */
package featurecontrol;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.inject.Inject;

public class ConnectivityAirplaneModeSetter implements AirplaneModeSetter {
    private final Context context;

    @Inject
    public ConnectivityAirplaneModeSetter(final Context context) {
        this.context = context;
    }

    @Override
    public void setAirplaneMode2(final boolean disabled) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The parameter is forwarded as is, so false (as OFF sends) turns airplane mode off. The
        // service is looked up on each call.
        connectivityManager.setAirplaneMode(disabled);
    }
}
