package app.lockdowncontrol;

import java.util.concurrent.atomic.AtomicBoolean;

import app.lockdown.ProfileSwitchException;
import lockdown.KioskProfile;

/**
 * The kiosk lockdown as another agent (the Snap agent) carries it out: whether it is active, its
 * profile applied, applied again or removed, the other agent's enrolment listened to, and the
 * flag raised while a sync runs.
 */
public interface LockdownController {
    AtomicBoolean getSyncInProgress();

    void setSyncInProgress(AtomicBoolean syncInProgress);

    boolean isLockdownActive();

    void registerEnrollmentListener() throws ProfileSwitchException;

    void applyLockdownProfile(KioskProfile profile) throws ProfileSwitchException;

    void reapplyLockdownProfile() throws ProfileSwitchException;

    void removeLockdownProfile();
}
