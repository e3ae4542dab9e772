/*
 * Logger wrapper that accepts an entry only when its marker is non-null and the marker's name is
 * in the given set, so unmarked calls from LogDispatcher never reach it.
 */
package app.logging;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Accepts only {@link LogMarker}s with the specified names.
 */
public class MarkerFilteredLogger extends AsyncLogAppender {
    private final Set<String> markerNames;

    public MarkerFilteredLogger(final BaseLogger baseLogger, final Executor executor, final Set<String> markerNames) {
        super(baseLogger, executor);
        this.markerNames = markerNames;
    }

    @Override
    boolean accepts(final LogMarker marker) {
        return marker != null && markerNames.contains(marker.getName());
    }
}
