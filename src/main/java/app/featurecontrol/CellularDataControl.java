/*
 * Base cellular-data toggle: setEnabled registers a log entry, hands the actual change to the
 * subclass's applyEnabled, then logs the new value.
 */
package app.featurecontrol;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import com.google.inject.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CellularDataControl implements BooleanFeatureToggle {

    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(CellularDataControl.class);

    @Inject
    public CellularDataControl() {
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Registered before applyEnabled runs, so the entry exists even if the subclass throws.
        LogRegistry.register(new LogEntry("DisableCellularData", enabled));
        applyEnabled(enabled);
        LOG.info("- enabled={}", enabled);
    }

    /**
     * Subclasses do the device-specific work here, and setEnabled calls it exactly once per call.
     */
    public abstract void applyEnabled(boolean enabled);

    public static final class Companion {
        private Companion() {
        }
    }
}
