package googleplay;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Google Play services on this device: whether they can be used, and the GSF Android id (the
 * device's id at Google, kept by the Google services framework's settings provider).
 */
public class GooglePlayService {
    private static final Logger LOGGER = LoggerFactory.getLogger(GooglePlayService.class);
    private static final Uri GSERVICES_URI = Uri.parse("content://com.google.android.gsf.gservices");
    private static final String ANDROID_ID_KEY = "android_id";

    private final Context context;

    @Inject
    public GooglePlayService(final Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * The GSF Android id in hex, as Google shows it; an empty string where the Google services
     * framework is absent or holds no id yet.
     */
    public String getGsfId() {
        // The provider answers a query with the key as selection argument: one row of key and value.
        try (Cursor cursor = context.getContentResolver().query(GSERVICES_URI, null, null,
                new String[]{ANDROID_ID_KEY}, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2 && cursor.getString(1) != null) {
                return Long.toHexString(Long.parseLong(cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Could not read the GSF Android id", e);
        }
        LOGGER.debug("No GSF Android id");
        return "";
    }
}
