package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;

/**
 * Enforces the manual blacklist profiles: stores them and blocks what the enabled ones name.
 */
public interface ManualBlacklistProcessor {

    /**
     * Reapplies the stored profiles.
     */
    void apply();

    /**
     * Lifts the restrictions and keeps the stored profiles.
     */
    void rollback();

    /**
     * Lifts the restrictions and forgets the stored profiles.
     */
    void wipe();

    /**
     * Stores the profile, replacing one of the same name, and enforces it.
     */
    void applyProfile(BlackListProfile profile);

    void removeProfile(String profileName);

    /**
     * @return the stored profile, or a new empty one of that name
     */
    BlackListProfile getProfile(String profileName);

    /**
     * @return the name of the way this processor blocks (shown in logs)
     */
    String getRestrictionType();

    /**
     * @param componentName a package or a flattened component name
     * @return true when an enabled profile blocks it
     */
    boolean isPackageBlocked(String componentName);

    boolean isPackageBlocked(String profileName, String packageName);
}
