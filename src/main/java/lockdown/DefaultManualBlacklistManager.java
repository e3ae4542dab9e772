package lockdown;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

/**
 * The lockdown's package-disabling block list on a device without a vendor package-disabling API
 * (the Samsung variants bind their own): it is never enabled nor active, so the lockdown and its
 * block list checks, which ask {@link #isActive()} first, keep to the plain block list.
 */
public class DefaultManualBlacklistManager implements ManualBlacklistManager {

    @Override
    public void enable() {
        // nothing to enable: the device disables no packages for the lockdown
    }

    @Override
    public void disable() {
        // nothing was enabled
    }

    @Override
    public void reset() {
        // no local state to bring back to the configured one
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void addPackage(String packageToBlacklist) {
        // packages are blocked by the plain block list, not disabled
    }

    @Override
    public void applyProfile(BlackListProfile profile) {
        // the profile is applied by the plain block list
    }
}
