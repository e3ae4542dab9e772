/*
 * Manages the platform log feature. apply and wipe each put a task on the Pipeline instead of
 * working on the caller's thread. The apply task clears all logging and then applies settings
 * freshly loaded from MdmLogSettingsProvider. The wipe task, also used by rollback, only clears.
 * saveMdmLog copies the logs right away on the caller's thread and logs any error.
 */
package app.logging;

import com.google.inject.Inject;

import app.feature.Feature;
import app.feature.FeatureException;

import execution.Pipeline;
import execution.SimpleTask;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdmLogManager implements Feature {
    private static final Logger LOG = LoggerFactory.getLogger(MdmLogManager.class);
    private final Pipeline scheduler;
    private final MdmLogSettingsProvider configProvider;
    private final LogSettingsApplier settingsApplier;

    @Inject
    public MdmLogManager(MdmLogSettingsProvider configProvider, LogSettingsApplier settingsApplier, Pipeline scheduler) {
        this.configProvider = configProvider;
        this.scheduler = scheduler;
        this.settingsApplier = settingsApplier;
    }

    /**
     * These static helpers let the anonymous tasks reach the private methods through an explicit
     * instance.
     */
    static void applyConfigurationTask(MdmLogManager self) {
        self.reapplyConfiguration();
    }

    static void wipeTask(MdmLogManager self) {
        self.clearLogs();
    }

    private void reapplyConfiguration() {
        LOG.debug("Removing old logging configuration");
        // Clearing first removes both sources and any copy schedule from the last configuration. A
        // new configuration without file copying therefore leaves no old schedule behind.
        settingsApplier.disableLogging();
        LogSettings config = configProvider.loadSettings();
        LOG.debug("Applying new logging configuration: {}", config);
        settingsApplier.applyConfig(config);

    }

    private void clearLogs() {
        settingsApplier.disableLogging();
    }

    @Override
    public void apply() {
        scheduler.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                applyConfigurationTask(MdmLogManager.this);
            }
        });
    }

    public void saveMdmLog(String location) {
        try {
            // The returned status code is ignored here.
            settingsApplier.copyLogsToFile(location);
        } catch (FileNotFoundException e) {
            LOG.debug("Failed to save mdm log", e);
        } catch (SecurityException e) {
            LOG.error("Save MDM log file in private file path ({}) is not allowed.", location, e);
        }
    }

    @Override
    public void rollback() {
        // Rollback queues the same clearing task as wipe.
        wipe();
    }

    @Override
    public void wipe() {
        scheduler.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                wipeTask(MdmLogManager.this);
            }
        });
    }
}
