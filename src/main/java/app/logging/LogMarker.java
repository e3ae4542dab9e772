package app.logging;

/**
 * Instances compare by identity. Filters such as MarkerFilteredLogger compare getName() instead.
 * The name may be null when created via createMarker.
 */
public class LogMarker {
    private final String name;

    public LogMarker(final String name) {
        this.name = name;
    }

    /**
     * Returns the name of this {@code LogMarker}.
     */
    public String getName() {
        return name;
    }
}
