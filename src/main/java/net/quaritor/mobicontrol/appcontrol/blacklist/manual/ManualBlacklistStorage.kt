package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import net.quaritor.mobicontrol.appcontrol.BlackListProfile

/**
 * Manage manual blacklist settings.
 *
 */
interface ManualBlacklistStorage {
    /**
     * read blocked activities
     *
     * @return blocked activities
     */
    fun readBlockedActivities(): Collection<String>

    /**
     * @param packages - blocked activities to store
     */
    fun storeBlockedActivities(packages: Collection<String>)

    /**
     * Remove given package name from blocked applications.
     *
     * @param pkg  package name
     * @param pkg1 package name
     */
    fun removeBlockedApplication(pkg: String, pkg1: String)

    /**
     * @return true, if the given package is enabled, false - otherwise
     */
    fun isEnabled(pkg: String): Boolean

    /**
     * @param packageName the package name
     * @return true if force polling applies to the given package
     */
    fun isForcePolling(packageName: String): Boolean

    /**
     * @param packageName the package name
     * @return true if at least one Samsung Package Disabling profile for the given package is activated
     */
    fun isSamsungPackageDisabling(packageName: String): Boolean

    /**
     * read profile by name
     *
     * @param profileName name
     * @return the stored profile, or a new one of that name when none is stored
     */
    fun readProfileByName(profileName: String): BlackListProfile

    /**
     * read all profiles
     *
     * @return list of profiles
     */
    fun getProfiles(): List<BlackListProfile> = getProfiles(ManualBlacklistStorageKt.NOOP)

    /**
     * read profiles, can be filtered using filter
     *
     * @param filter -  action filter, filter out profile if true
     * @return list of profiles
     */
    fun getProfiles(filter: (BlackListProfile) -> Boolean = ManualBlacklistStorageKt.NOOP): List<BlackListProfile>

    /**
     * store profiles
     *
     * @param profile store profile
     */
    fun storeProfile(profile: BlackListProfile)

    /**
     * reset profiles, can be filtered using filter
     *
     * @param filter - action filter, reset profile to disabled if nested action return false, if null applied to all
     * profiles
     */
    fun resetProfiles(filter: ((BlackListProfile) -> Boolean)?)

    /**
     * Remove profile by name
     *
     * @param profileName profile name
     */
    fun removeByProfileName(profileName: String)

    /**
     * Add packageName and activityName pair into access table to make sure that blacklist wouldn't affect this
     * activity.
     *
     * @param packageName  the package name
     * @param activityName the activity name
     */
    fun addAllowedActivity(packageName: String, activityName: String)

    /**
     * Remove previously added activities from access table. Perform this action after we finished controlled
     * activity/package
     *
     * @param activities - collection of activity names to cleanup
     */
    fun removeBlockedActivities(activities: Collection<String>)
}
