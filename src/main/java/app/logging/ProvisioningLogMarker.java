/*
 * Holds one shared SLF4J Marker named by TAG, which loggers attach to entries. The class itself
 * cannot be created.
 */
package app.logging;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Log marker for provisioning-related messages.
 */
public final class ProvisioningLogMarker {
    public static final String TAG = "provisioning";
    public static final Marker MARKER = MarkerFactory.getMarker(TAG);

    private ProvisioningLogMarker() {
    }
}
