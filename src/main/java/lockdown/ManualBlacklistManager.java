/*
 * Contract for turning manual blacklisting on, off or back to its reset state, checking whether it
 * is enabled or active, adding one package and applying a blacklist profile.
 */
package lockdown;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

/**
 * Manages enabling and disabling manual blacklists.
 */
public interface ManualBlacklistManager {

    void enable();

    void disable();

    void reset();

    boolean isEnabled();

    boolean isActive();

    void addPackage(String packageToBlacklist);

    void applyProfile(final BlackListProfile profile);
}
