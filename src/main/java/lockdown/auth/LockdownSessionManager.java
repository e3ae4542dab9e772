package lockdown.auth;

import com.google.inject.Inject;

import app.lockdown.UnlockOption;
import app.screen.ScreenSettings;
import app.util2.HashAlgorithm;

import java.util.Objects;

import net.quaritor.mobicontrol.auth.ResetPassCodeService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates session-level lockdown states such as authentication,
 * device pin handling, and NFC-based session tagging.
 */
public final class LockdownSessionManager {

    public static final Companion COMPANION = new Companion();

    /**
     * Creates a new {@code LockdownSessionManager}.
     *
     * @param lockdownStorage
     *     Storage abstraction used to persist and retrieve lockdown policy values.
     *
     * @param screenSettingsManager
     *     Handles display-level settings such as timeout configuration.
     *
     * @param resetPassCodeService
     *     Service responsible for resetting the device's security PIN/password.
     */
    @Inject
    public LockdownSessionManager(
            LockdownSettingsStore lockdownStorage,
            ScreenSettings screenSettingsManager,
            ResetPassCodeService resetPassCodeService
    ) {
        this.lockdownStorage = lockdownStorage;
        this.screenSettingsManager = screenSettingsManager;
        this.resetPassCodeService = resetPassCodeService;
    }

    /**
     * Applies the configured screen timeout duration, if enabled via lockdown settings.
     */
    private void applyScreenTimeout() {
        long timeoutMs = lockdownStorage.getScreenTimeoutMs();
        // A zero or negative timeout leaves the current screen-off setting unchanged.
        if (timeoutMs > 0) {
            screenSettingsManager.setScreenOffTimeout(timeoutMs);
            logger.debug("Device screen timeout applied");
        }
    }

    /**
     * Resets the device PIN/password if the lockdown unlock option is set to
     * {@link UnlockOption#SESSION_NFC}.
     */
    public void resetPasscodeIfNfc() {
        // The reset runs only for the NFC unlock option. Any throwable from the service, checked
        // ones included, propagates unchanged through rethrow.
        try {
            if (lockdownStorage.getUnlockOption() == UnlockOption.SESSION_NFC) {
                boolean resetResult = resetPassCodeService.doResetPassword("", false);
                logger.debug("Reset device pin/password called, result: {}", resetResult);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Stores whether the device screen is locked.
     *
     * @param isRequired
     *     True if the device screen is locked, false otherwise.
     */
    public void setAuthRequired(boolean isRequired) {
        lockdownStorage.setDeviceScreenLocked(isRequired);
    }

    /**
     * Stores whether the lockdown screen is unlocked.
     *
     * @param isRequired
     *     True if the lockdown screen is unlocked, false otherwise.
     */
    public void setUnlockRequired(boolean isRequired) {
        lockdownStorage.setLockdownScreenUnlocked(isRequired);
    }

    /**
     * Stores the hash of the provided NFC tag as the session tag when NFC mode is active.
     *
     * @param tagId
     *     Identifier or serialized tag value to store. Ignored if empty.
     */
    public void storeNfcTag(String tagId) {
        // tagId must not be null, because length() would throw. An empty tag is ignored and
        // nothing is stored.
        if (tagId.length() == 0) {
            logger.debug("Tag is empty."); return;
        }
        if (lockdownStorage.getUnlockOption() == UnlockOption.SESSION_NFC) {
            // Only the SHA-512 hash is stored, never the raw tag. matchesNfcTag hashes with the
            // same algorithm, so the two must change together.
            String hashedTag = HashUtils.instance.hashWithAlgorithm(tagId, HashAlgorithm.SHA_512);
            lockdownStorage.setSessionNfcTag(hashedTag);
            // The screen timeout is applied only after a tag has been stored in NFC mode.
            applyScreenTimeout();
        }
    }

    /**
     * Compares the hash of a scanned NFC tag with the currently stored session tag.
     *
     * @param tagToCompare
     *     The tag value to validate.
     *
     * @return True if the two tags match, false otherwise.
     */
    public boolean matchesNfcTag(String tagToCompare) {
        // The input is hashed before the comparison, so only the exact same tag string matches.
        // Objects.equals returns false rather than throwing when no tag is stored.
        String hashedTagToCompare = HashUtils.instance.hashWithAlgorithm(tagToCompare, HashAlgorithm.SHA_512);
        return Objects.equals(hashedTagToCompare, lockdownStorage.getSessionNfcTag());
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final LockdownSettingsStore lockdownStorage;
    private final ScreenSettings screenSettingsManager;

    private final ResetPassCodeService resetPassCodeService;

    private static final Logger logger = LoggerFactory.getLogger(LockdownSessionManager.class);

    public static final class Companion {
        private Companion() {
        }
    }
}
