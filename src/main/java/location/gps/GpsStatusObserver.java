/*
 * Reacts to content change callbacks by turning the GPS location provider back on whenever a
 * change arrives that this observer did not cause itself. Both public methods write the provider's
 * enabled flag through the secure settings of the injected context's content resolver, and
 * callbacks run on the handler given at construction.
 */
package location.gps;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GpsStatusObserver extends ContentObserver {

    private static final Logger LOG = LoggerFactory.getLogger(GpsStatusObserver.class);

    private final Context context;

    @Inject
    GpsStatusObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }


    public void disableGps() {
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                LocationManager.GPS_PROVIDER, false);
    }


    public void enableGps() {
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                LocationManager.GPS_PROVIDER, true);
    }


    @Override
    public void onChange(boolean selfChange) {
        LOG.debug("[GPS] Gps Status Change: {}", selfChange);

        // Changes reported as self-made return early; every other change forces GPS on again.
        if (selfChange) {
            return;
        }

        enableGps();
    }

}
