/*
 * Interface over device policy operations: wiping, password requirements, ownership and admin
 * state, delegated scopes for a package, and clearing a user restriction. The two wipeData
 * overloads differ only by the reason text.
 */
package net.quaritor.mobicontrol.admin;

import java.util.List;

public interface DevicePolicyManagerHandler {
    void wipeData(int flags);

    void wipeData(int flags, CharSequence reason);

    void wipeDevice(int flags);

    int getPasswordMinimumLength();

    int getPasswordQuality();

    boolean isActivePasswordSufficient();

    boolean isPasswordQualityAtLeastNumeric();

    boolean isDeviceOwner();

    boolean isOrganizationOwnedDeviceWithManagedProfile();

    boolean isAdminActive();

    boolean setDelegatedScopes(String packageName, List<String> scopes);

    List<String> getDelegatedScopes(String packageName);

    void clearUserRestriction(String restriction);
}
