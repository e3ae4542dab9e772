/*
 * Handler called when a kiosk profile's blacklist fails, given the profile and an XML file path;
 * it may throw ProfileSwitchException.
 */
package lockdown;

import app.lockdown.ProfileSwitchException;

public interface BlacklistErrorHandler {

    void handleBlacklistError(KioskProfile profile, String xmlFilePath) throws ProfileSwitchException;
}
