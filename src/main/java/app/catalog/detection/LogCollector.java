package app.catalog.detection;

import app.storage2.PathProvider;

import java.io.IOException;
import java.util.List;

/**
 * Base for the collectors. Each one writes the files named by getFileNames() and removes them in
 * clear(). Capture starts disabled.
 */
public abstract class LogCollector {
    private boolean enabled;

    /**
     * By default all output goes to PathProvider's temp directory. Collectors that build paths by
     * concatenation need this path to end with a separator.
     */
    protected String getLogDir(PathProvider environment) {
        return environment.getTmpDirectory();
    }

    /**
     * Get the logs capture state.
     *
     * @return - if log capture is enabled.
     */
    boolean isEnabled() {
        // Package-private. Only setEnabled is public.
        return enabled;
    }

    /**
     * Set the state of log capture.
     *
     * @param enabled - whether log capture is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets the names of the resultant log files.
     *
     * @return list of file names produced by the collector.
     */
    public abstract List<String> getFileNames();

    /**
     * Clean all the log artefacts which might be created by {@link #collect()} method.
     */
    public abstract void clear();

    /**
     * Performs the logs collecting.
     *
     * @throws IOException if collecting fails
     */
    public abstract void collect() throws IOException;

    /**
     * Gets the friendly name of the collector.
     *
     * @return name of the collector
     */
    public abstract String getName2();
}
