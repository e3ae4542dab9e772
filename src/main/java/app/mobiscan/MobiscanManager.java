package app.mobiscan;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.scan.ScanMode;
import app.util2.PreferenceStore;
import app.util2.StringUtils;
import app.util2.ValueLookup;

/**
 * The MobiScan sessions: the staging configuration read from barcodes (or handed in by raw
 * provisioning) is collected in a session, which the kickoff screen then applies. The sessions and
 * the one in progress are kept in the "mobiscan" preference store, so they outlive the process.
 */
@Singleton
public class MobiscanManager {
    static final String STORE_NAME = "mobiscan";
    private static final String ACTIVE_SESSION = "active_session";
    private static final String MODE = ".mode";
    private static final String KICKOFF_REQUIRED = ".kickoff_required";

    private final PreferenceStore store;

    @Inject
    public MobiscanManager(ValueLookup storageProvider) {
        this.store = storageProvider.resolveDefault(STORE_NAME);
    }

    /** The session in progress, null when there is none. */
    public String getActiveSessionName() {
        return store.getString(ACTIVE_SESSION, null);
    }

    /** The session holds read configuration that its kickoff has not applied yet. */
    public boolean isKickoffRequired(String sessionId) {
        return hasSessionData(sessionId) && store.getBoolean(sessionId + KICKOFF_REQUIRED, false);
    }

    public boolean hasSessionData(String sessionId) {
        return !StringUtils.isNullOrEmpty(sessionId) && store.contains(sessionId + MODE);
    }

    public Optional<ScanMode> getScannerMode(String sessionId) {
        if (!hasSessionData(sessionId)) {
            return Optional.absent();
        }
        return Optional.of(ScanMode.valueOf(store.getString(sessionId + MODE, ScanMode.NONE.name())));
    }
}
