/*
 * Checks a fixed list of seven hardware features once, at construction, against the
 * PackageManager's list of system features, and formats the cached answers as a text report. The
 * constructor fills an unmodifiable map keyed by FEATURE_NAMES. getReport then reads that map back
 * in array order, so every report lists the same features with yes or no.
 */
package app.catalog.detection;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * System features report, example:
 *
 *   feature [android.hardware.location] supported [yes]
 *   feature [android.hardware.location.gps] supported [no]
 *   ...
 */
public class SystemFeatures {
    // features to detect:
    private static final String[] FEATURE_NAMES = new String[]{
            PackageManager.FEATURE_LOCATION,
            PackageManager.FEATURE_LOCATION_GPS,
            PackageManager.FEATURE_LOCATION_NETWORK,
            PackageManager.FEATURE_WIFI,
            PackageManager.FEATURE_TELEPHONY,
            PackageManager.FEATURE_TELEPHONY_GSM,
            PackageManager.FEATURE_TELEPHONY_CDMA
    };
    private final Context context;
    private final Map<String, Boolean> featureAvailability;

    @Inject
    public SystemFeatures(Context context) {
        // context must be assigned before the loop below, because isFeatureSupported reads it.
        this.context = context;

        Map<String, Boolean> map = new HashMap<>(FEATURE_NAMES.length);
        for (String name : FEATURE_NAMES) {
            map.put(name, isFeatureSupported(name));
        }

        featureAvailability = Collections.unmodifiableMap(map);
    }

    private static void appendLine(StringBuilder builder, String line) {
        builder.append(line);
        // Lines end with CRLF on every platform, unlike the %n used in the system info report.
        builder.append("\r\n");
    }

    private boolean isFeatureSupported(String name) {
        // does the device have this feature?
        PackageManager pkgManager = context.getPackageManager();
        FeatureInfo[] features = pkgManager.getSystemAvailableFeatures();
        // A null feature array is treated as every feature being absent.
        if (features == null) {
            return false;
        }

        boolean found = false;
        // Matching ignores case, and the loop keeps scanning after a hit. Entries with a null name
        // never match, because equalsIgnoreCase(null) is false.
        for (FeatureInfo info : features) {
            if (!name.equalsIgnoreCase(info.name)) continue;
            found = true;
        }
        return found;
    }

    public String getReport() {
        StringBuilder builder = new StringBuilder();
        for (String name : FEATURE_NAMES) {
            Boolean b = featureAvailability.get(name);
            // A missing or null entry is reported as no, the same as false.
            String value = Boolean.TRUE.equals(b) ? "yes" : "no";
            String line = String.format("feature [%s] supported [%s]", name, value);
            appendLine(builder, line);
        }
        return builder.toString();
    }
}
