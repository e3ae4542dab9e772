/*
 * Answers custom data requests by delegating to CopeService: getAll maps to getAppStates,
 * getSnapshotData to getAppList, and getEntry to findApp with id and name in the same order. Each
 * call logs the same debug message first.
 */
package app.customdata;

import com.google.inject.Inject;

import afw.cope.CopeService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCustomDataManager implements CustomDataManager {

    private static final String MESSAGE = "Requesting Custom Data from inside agent";
    private static final Logger LOG = LoggerFactory.getLogger(DefaultCustomDataManager.class);
    /**
     * The only data source; this class holds no state of its own.
     */
    private final CopeService agentStorage;

    @Inject
    public DefaultCustomDataManager(CopeService agentStorage) {
        this.agentStorage = agentStorage;
    }

    @Override
    public List<CustomData> getAll() {
        LOG.debug(MESSAGE);
        return agentStorage.getAppStates();
    }

    @Override
    public List<CustomData> getSnapshotData() {
        LOG.debug(MESSAGE);
        return agentStorage.getAppList();
    }

    @Override
    public CustomData getEntry(String id, String name) {
        LOG.debug(MESSAGE);
        return agentStorage.findApp(id, name);
    }
}
