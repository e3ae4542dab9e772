/*
 * Persists the job-processing state as its string value under Comm/ProcessJobsState in settings
 * storage. An unset value reads as FINISHED.
 */
package communication;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessJobsStateStorage {

    private static final Logger logger = LoggerFactory.getLogger(ProcessJobsStateStorage.class);

    private static final SettingsKey STATE_KEY = SettingsKey.of("Comm", "ProcessJobsState");
    private static final String DEFAULT_STATE = ProcessJobsState.FINISHED.getValue();

    private final SettingsStorage storage;

    @Inject
    public ProcessJobsStateStorage(SettingsStorage settings) {
        this.storage = settings;
    }

    protected Optional<ProcessJobsState> loadState() {
        // A missing value falls back to "FINISHED". An unknown stored string passes through and
        // becomes absent in ProcessJobsState.of.
        final String stateName = storage.getValue(STATE_KEY).asString().or(DEFAULT_STATE);

        logger.debug("- got {} from storage", stateName);
        return ProcessJobsState.of(stateName);
    }

    protected void saveState(ProcessJobsState aState) {
        // A null state is logged and skipped, so the previously saved value stays in storage.
        if (aState == null) {
            logger.error("tried to set ProcessJobsState to null!");
            return;
        }

        storage.setValue(STATE_KEY, StorageValue.ofString(aState.getValue()));
    }
}
