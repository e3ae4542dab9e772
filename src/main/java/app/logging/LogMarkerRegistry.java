package app.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Thread-safe map from name to marker. The same name always maps to one registered instance.
 */
public class LogMarkerRegistry {
    private final ConcurrentMap<String, LogMarker> markers = new ConcurrentHashMap<>();

    /** Remove a marker from the registry, and return whether the marker was removed. */
    public boolean removeMarker(String markerName) {
        // A null name is reported as absent rather than rejected, because ConcurrentHashMap does
        // not accept null keys.
        if (null == markerName) {
            return false;
        }

        return markers.remove(markerName) != null;
    }

    /** Whether the registry has a marker with the specified name. */
    public boolean hasMarker(String markerName) {
        if (null == markerName) {
            return false;
        }

        return markers.containsKey(markerName);
    }

    /** Create marker without adding to the registry. */
    public LogMarker createMarker(String markerName) {
        // The returned marker is not registered, so hasMarker stays false for its name.
        return new LogMarker(markerName);
    }

    /** Gets an existing marker by name, or if one does not exist, creates and adds it to the registry. */
    public LogMarker getOrCreateMarker(String markerName) {
        if (null == markerName) {
            throw new IllegalArgumentException("Marker name cannot be null");
        }

        LogMarker marker = markers.get(markerName);
        if (marker == null) {
            marker = new LogMarker(markerName);
            // If another thread registered the name first, its marker wins and this new instance
            // is dropped. All callers then share one marker.
            LogMarker loggerMarker = markers.putIfAbsent(markerName, marker);
            if (loggerMarker != null) {
                marker = loggerMarker;
            }
        }

        return marker;
    }
}
