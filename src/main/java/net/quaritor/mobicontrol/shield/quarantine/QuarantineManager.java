/*
 * Thin layer over the injected Quarantine. Lookups pass straight through. Clear, neutralize and
 * restore log any RuntimeException and rethrow it as a checked MobiControlException, so callers
 * deal with a single failure type.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.shield.antivirus.MalwareItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarantineManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuarantineManager.class);

    private final Quarantine quarantine;

    @Inject
    public QuarantineManager(final Quarantine quarantine) {
        this.quarantine = quarantine;
    }

    /**
     * Only runtime failures are wrapped. The cause is kept in the rethrown exception for the log.
     */
    protected void clear() throws MobiControlException {
        try {
            quarantine.clear();
        } catch (final RuntimeException e) {
            LOGGER.error("[processQuarantine] - Error in running quarantine, ", e);
            throw new MobiControlException("Error in clear quarantine", e);
        }
    }

    protected QuarantinedApplication findApplication(final String applicationPackage) {
        return quarantine.getQuarantinedApp(applicationPackage);
    }

    protected List<QuarantinedApplication> findApplications() {
        return quarantine.getQuarantinedApps();
    }

    protected QuarantinedFile findFile(final String originalFilePath) {
        return quarantine.getQuarantinedFile(originalFilePath);
    }

    protected List<QuarantinedFile> findFiles() {
        return quarantine.getQuarantinedFiles();
    }

    /**
     * Neutralizing runs on the caller's thread. The listener is passed to the Quarantine
     * unchanged.
     */
    protected void startQuarantine(final MalwareItem malwareItem, final QuarantineListener quarantineListener)
            throws MobiControlException {
        try {
            quarantine.neutralize(malwareItem, quarantineListener);
        } catch (final RuntimeException e) {
            LOGGER.error("- Error in running quarantine, ", e);
            throw new MobiControlException("Error in running quarantine", e);
        }
    }

    /**
     * The rethrown message is the same as the one used for neutralize failures, so only the log
     * line tells a failed restore apart.
     */
    protected void startRestore(final QuarantinedItem item, final RestoreListener restoreListener)
            throws MobiControlException {
        try {
            quarantine.restore(item, restoreListener);
        } catch (final RuntimeException e) {
            LOGGER.error("- Error in start restore quarantine, ", e);
            throw new MobiControlException("Error in running quarantine", e);
        }
    }

}
