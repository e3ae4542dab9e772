package app.store;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.mobiscan.MobiscanManager;
import app.scan.ScanMode;

/**
 * Finds a stored MobiScan session by name.
 */
public class SessionManager {
    private final MobiscanManager mobiscanManager;

    @Inject
    public SessionManager(MobiscanManager mobiscanManager) {
        this.mobiscanManager = mobiscanManager;
    }

    /** Absent when no session of that name holds data (a null or empty name included). */
    public Optional<Session> findSession(String name) {
        Optional<ScanMode> mode = mobiscanManager.getScannerMode(name);
        if (!mode.isPresent()) {
            return Optional.absent();
        }
        return Optional.of(new Session(name, mode.get()));
    }
}
