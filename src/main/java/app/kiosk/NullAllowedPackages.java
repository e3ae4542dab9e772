/*
 * AppListController that is never active and ignores every package list it is given, so applying
 * packages never throws.
 */
package app.kiosk;

import java.util.Collection;

import app.lockdown.ProfileSwitchException;

public class NullAllowedPackages implements AppListController {

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void applyPackages(Collection<String> packages) throws ProfileSwitchException {
        // do nothing
    }
}
