/*
 * Persists manual blacklist profiles in settings storage, spreading each profile over two
 * sections. A blacklist section holds the profile's flags and its blocked packages, keyed through
 * `nameToKey`. A whitelist section holds the allowed activities. Blocked activities are kept in
 * one shared section that belongs to no profile. Reads rebuild every profile from the sections
 * under "Poll", pairing each blacklist section with the whitelist section of the same profile
 * name. `storeProfile` deletes both sections before rewriting them, so a stored profile fully
 * replaces the old one.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual

import com.google.inject.Inject
import app.settings.SettingsKey
import app.settings.SettingsSection
import app.settings.SettingsStorage
import app.settings.StorageValue
import net.quaritor.mobicontrol.appcontrol.BlackListProfile

/**
 * Stores manual blacklist in the settings storage.
 */
class DefaultManualBlacklistStorage @Inject constructor(private val storage: SettingsStorage) : ManualBlacklistStorage {

    private fun getAllProfilesFromStorage(): List<BlackListProfile> {
        val storageSections = storage.getSections(SettingsKey.of(SECTION_NAME_ALL).format())

        // A section is kept if its name contains the blacklist prefix anywhere.
        val sectionsBlacklist = storageSections.filter { section -> section.name.contains(SECTION_NAME_BLACKLIST) }

        val profiles = ArrayList<BlackListProfile>()
        sectionsBlacklist.forEach { blacklistSection ->
            val profileName = blacklistSection.name.substring(SECTION_NAME_BLACKLIST.length + 1)
            // Null when the profile has no whitelist section, in which case the profile gets no
            // allowed components.
            val allowedSection = getAllowedSection(storageSections, profileName)
            profiles.add(readProfile(profileName, blacklistSection, allowedSection))
        }

        return profiles
    }

    /**
     * The group is the converted name, so adding the same activity twice overwrites one entry.
     */
    override fun addAllowedActivity(profileName: String, activityName: String) {
        val key = SettingsKey.of(SECTION_NAME_WHITELIST)
                .withSuffix(profileName)
                .withGroup(nameToKey(activityName))

        storage.setValue(key, StorageValue.of(activityName))
    }

    fun addBlacklistedPackage(profileName: String, packageName: String) {
        val key = SettingsKey.of(SECTION_NAME_BLACKLIST)
                .withSuffix(profileName)
                .withGroup(nameToKey(packageName))

        storage.setValue(key, StorageValue.of(packageName))
    }

    /**
     * Rebuilds every profile from storage on each call, with no caching, and then applies the
     * filter.
     */
    override fun getProfiles(filterBlacklist: (BlackListProfile) -> Boolean): List<BlackListProfile> = getAllProfilesFromStorage().filter(filterBlacklist)

    /**
     * A missing or non-boolean value reads as false, as it also does for force polling and Samsung
     * disabling.
     */
    override fun isEnabled(profile: String): Boolean {
        val key = ENABLED_KEY.withSuffix(profile)
        return getBooleanValue(storage, key)
    }

    override fun isForcePolling(profile: String): Boolean {
        val key = FORCE_POLLING_KEY.withSuffix(profile)
        return getBooleanValue(storage, key)
    }

    override fun isSamsungPackageDisabling(profile: String): Boolean {
        val key = SAMSUNG_PACKAGE_DISABLING_KEY.withSuffix(profile)
        return getBooleanValue(storage, key)
    }

    override fun readBlockedActivities(): Collection<String> {
        val key = SettingsKey.of(SECTION_NAME_BLOCKED_ACTIVITIES)
        // This section is shared by all profiles, not kept per profile.
        val storageBlockedActivitiesList = storage.getSection(key.format())
        val blockedActivitiesList = ArrayList<String>()

        for (value in storageBlockedActivitiesList.values()) {
            // Entries that are not strings are skipped.
            val blockedComponent = value.asString().orNull()
            if (blockedComponent != null) {
                blockedActivitiesList.add(blockedComponent)
            }
        }

        // Empty entries are dropped and duplicates collapse, since the result is a set; a mutable
        // one, as Plus50ManualBlacklistProcessor removes from it.
        return blockedActivitiesList.filter { x -> x.isNotEmpty() }.toMutableSet()
    }

    /**
     * Takes the first matching profile; when none matches, it returns a new profile with that
     * name, which is not saved.
     */
    override fun readProfileByName(profileName: String): BlackListProfile =
            getProfiles { profile -> profile.name() == profileName }
                    .let { profiles -> if (profiles.isEmpty()) BlackListProfile.create(profileName) else profiles[0] }


    override fun removeBlockedActivities(unblockedList: Collection<String>) {
        unblockedList.forEach {
            // Uses the raw activity name as the group, as `storeBlockedActivities` does.
            val key = SettingsKey.of(SECTION_NAME_BLOCKED_ACTIVITIES).withGroup(it)
            storage.deleteKey(key)
        }
    }

    override fun removeBlockedApplication(profile: String, packageName: String) {
        // Converts the package name with `nameToKey`, as happens when the package is written.
        val key = SettingsKey.forSectionAndKey(SECTION_NAME_BLACKLIST, nameToKey(packageName)).withSuffix(profile)
        storage.deleteKey(key)
    }

    /**
     * The flags live in the blacklist section, so they are deleted along with the components.
     */
    override fun removeByProfileName(profileName: String) {
        storage.deleteSection(SettingsKey.of(SECTION_NAME_BLACKLIST).withSuffix(profileName).format())
        storage.deleteSection(SettingsKey.of(SECTION_NAME_WHITELIST).withSuffix(profileName).format())
    }

    /**
     * `let` yields Unit, which is non-null, so the elvis block runs only when the filter is null;
     * in that case every profile is removed.
     */
    override fun resetProfiles(filterBlacklist: ((BlackListProfile) -> Boolean)?) {
        filterBlacklist?.let {
            getAllProfilesFromStorage()
                    .filter(filterBlacklist)
                    .forEach { removeByProfileName(it.name()) }
        } ?: {
            getAllProfilesFromStorage().forEach { removeByProfileName(it.name()) }
        }()
    }

    /**
     * Returns whatever `setValue` reports.
     */
    fun setEnabled(profile: String, enabled: Boolean): Boolean {
        return storage.setValue(ENABLED_KEY.withSuffix(profile), StorageValue.of(enabled))
    }

    private fun setForcePolling(profile: String, forcePolling: Boolean): Boolean {
        val key = FORCE_POLLING_KEY.withSuffix(profile)
        return storage.setValue(key, StorageValue.of(forcePolling))
    }


    override fun storeBlockedActivities(blockedList: Collection<String>) {
        // The raw activity name is both the group and the value, so duplicates overwrite one
        // entry.
        blockedList.forEach { activity ->
            val key = SettingsKey.of(SECTION_NAME_BLOCKED_ACTIVITIES).withGroup(activity)
            storage.setValue(key, StorageValue.of(activity))
        }
    }

    /**
     * Store specified profile. Replace existing profile with the same name.
     * @param profile - the profile to store
     */
    override fun storeProfile(profile: BlackListProfile) {
        // Clearing first keeps components dropped from the profile from lingering. The flags are
        // written afterwards because this call also deletes them.
        removeByProfileName(profile.name())
        profile.blockedComponents.forEach { componentName -> addBlacklistedPackage(profile.name(), componentName) }
        profile.allowedComponents.forEach { activityName -> addAllowedActivity(profile.name(), activityName) }
        setForcePolling(profile.name(), profile.isForcePolling)
        setSamsungPackageDisabling(profile.name(), profile.isSamsungPackageDisabling)
        setEnabled(profile.name(), profile.isEnabled)
    }

    private fun setSamsungPackageDisabling(profile: String, samsungPackageDisabling: Boolean): Boolean {
        val key = SAMSUNG_PACKAGE_DISABLING_KEY.withSuffix(profile)
        return storage.setValue(key, StorageValue.of(samsungPackageDisabling))
    }

    companion object {
        /**
         * Storage key that specifies whether blacklisting functionality is enabled
         */
        const val ENABLED = "enabled"

        /**
         * The enabled, force-polling and Samsung keys all sit in the blacklist section, with the
         * profile name added as a suffix by each caller.
         */
        val ENABLED_KEY = SettingsKey.forSectionAndKey(SECTION_NAME_BLACKLIST, ENABLED)

        private val SAMSUNG_PACKAGE_DISABLING_KEY = SettingsKey.forSectionAndKey(SECTION_NAME_BLACKLIST, SAMSUNG_PACKAGE_DISABLING)
        /**
         * Storage key that specifies whether only polling in blacklisting mechanism should be enabled.
         */
        const val FORCE_POLLING = "ForcePolling"
        val FORCE_POLLING_KEY = SettingsKey.forSectionAndKey(SECTION_NAME_BLACKLIST, FORCE_POLLING)

        /**
         * This key in profile's section identifies entries that contain exact Components/Activities.
         */
        const val SECTION_APP_KEY = "PBL"

        private const val SAMSUNG_PACKAGE_DISABLING = "SamsungSoftBlocking"

        const val SECTION_NAME_ALL = "Poll"
        private const val SECTION_NAME_BLOCKED_ACTIVITIES = "BlockedActivityList"
        const val SECTION_NAME_BLACKLIST = "PollBlacklist"
        const val SECTION_NAME_WHITELIST = "PollWhitelist"

        /**
         * Reads the profile structure from the settings section.
         * @param name - the name of the profile
         * @param section - the section with profile blacklist component names
         * @return the profile
         */
        private fun readProfile(name: String, section: SettingsSection, allowedSection: SettingsSection?): BlackListProfile {
            val profile = BlackListProfile.create(name)
            // Any flag missing from the section defaults to false.
            profile.setEnabled(section.getEntry(ENABLED).asBoolean().or(false))
            profile.setForcePolling(section.getEntry(FORCE_POLLING).asBoolean().or(false))
            profile.setSamsungPackageDisabling(section.getEntry(SAMSUNG_PACKAGE_DISABLING).asBoolean().or(false))
            section.keySet()
                    .filter { key -> key.contains(SECTION_APP_KEY) }
                    .forEach { key -> profile.addBlockedComponent(section.getEntry(key).asString().get()) }

            // Every value in the whitelist section becomes an allowed component, with no filtering
            // by key.
            allowedSection?.values()?.forEach { data ->
                profile.addAllowedComponent(data.asString().get())
            }

            return profile
        }

        private fun getBooleanValue(storage: SettingsStorage, key: SettingsKey, defaultValue: Boolean = false): Boolean =
                storage.getValue(key).asBoolean().or(defaultValue)

        /**
         * Converts specified text to the key suitable to use in storage pairs.
         * @param name - the name to convert
         * @return the key text
         */
        fun nameToKey(name: String): String {
            // Dots and slashes become underscores: "com.example.app/.Main" becomes
            // "PBLcom_example_app__Main". Names that differ only in these characters therefore
            // share one key.
            return SECTION_APP_KEY + name.replace("\\.".toRegex(), "_").replace("/".toRegex(), "_")
        }

        private fun getAllowedSection(sections: List<SettingsSection>, profileName: String): SettingsSection? {
            // Needs an exact match on "PollWhitelist_" plus the name, unlike the substring test
            // used for blacklist sections.
            return sections
                    .find { section ->
                        section.name == "${SECTION_NAME_WHITELIST}_$profileName"
                    }
        }
    }
}
