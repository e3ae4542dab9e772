/*
 * Contract for applying, resetting and clearing a kiosk profile's blacklist, and for reading the
 * components recently allowed.
 */
package lockdown;

import java.util.Collection;

import app.lockdown.ProfileSwitchException;

public interface LockdownBlacklistSource {
    Collection<String> getRecentComponents();
    void applyBlacklist(KioskProfile profile) throws ProfileSwitchException;
    void resetBlacklist(KioskProfile profile);
    void clearBlacklist(KioskProfile profile);
}
