/*
 * Handles what follows a kiosk lockdown login attempt and a logout. On a successful login it
 * matches the user's directory groups against the configured user groups and picks that group's
 * home screen. It stores the home screen, the group's scripts and the user, then asks over the
 * message bus to switch to the post-auth profile. On logout it clears the stored session state,
 * applies app data for logout, and asks to switch back to the pre-auth profile. The injected
 * settings store holds the shared state, and its isKioskUserLoggedIn flag gates both logout and
 * the post-auth switch. Analytics events are sent only while the store's isSnapHomeScreen flag is
 * set.
 */
package lockdown.auth

import com.google.inject.Inject
import app.util2.DateUtils2
import app.messagebus.Message2
import app.messagebus.MessageBundle
import app.messagebus.MessageBus
import app.lockdown.events.UserAuthEventsSyncManager
import app.catalog.provider.CatalogSource
import comm.messages.LogEventType
import ds.message.BusMessageFactory
import lockdown.AnalyticsSender
import lockdown.HiddenMenuTemplate
import lockdown.KioskProfile
import lockdown.LockdownEventBuilder
import lockdown.LockdownEventType
import app.lockdown.LockdownUserDetails
import app.lockdown.LockdownUserDetails2
import app.lockdown.AuthType
import app.lockdown.DirectoryType
import app.lockdown.HomeScreenItem
import app.lockdown.SessionAction
import app.lockdown.UserGroupItem as UserGroup
import net.quaritor.mobicontrol.admin.AdminModeStorage
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * Handler for post authentication. Handles writing post auth values to storage,
 * switching lockdown templates, and displays the log out success message.
 */
class LockdownPostAuthenticationHandler @Inject constructor(
    private val lockdownStorage: LockdownSettingsStore,
    private val adminModeStorage: AdminModeStorage,
    private val lockdownTemplateService: LockdownHtmlProvider,
    private val lockdownSavePostAuthDataHandler: HomeScreenScriptWriter,
    private val messageBus: MessageBus,
    private val lockdownAnalyticsEventManager: AnalyticsSender,
    private val lockdownUserAuthEventsSyncManager: UserAuthEventsSyncManager,
    private val lockdownDeviceSessionPinManager: LockdownDeviceSessionPinManager,
    private val lockdownAppsDataManager: LockdownAppsDataManager,
    private val lockdownLogoutIdpSsoCertManager: IdpSsoCertCleaner,
    private val appScope: CoroutineScope,
    private val dispatcherProvider: CatalogSource,
    private val dsMessageMaker: BusMessageFactory
) {

    companion object {
        @JvmStatic
        private val log: Logger = LoggerFactory.getLogger(LockdownPostAuthenticationHandler::class.java)
    }

    /**
     * Only delegates to the session pin manager; what counts as a reset is decided there.
     */
    fun clearSessionPin() {
        lockdownDeviceSessionPinManager.resetDevicePin()
    }

    fun resetDeviceSession() {
        lockdownDeviceSessionPinManager.applyScreenTimeout()
    }

    /**
     * Uses publish with a bare action name, while the other bus messages in this class use send
     * with a Message2.
     */
    fun sendAuthPolicyAction() {
        messageBus.publish("net.quaritor.mobicontrol.lockdown.LOCKDOWN_AUTH_POLICY_ACTION")
    }

    fun sendRefreshUnlockSession() {
        messageBus.send(Message2.create("net.quaritor.mobicontrol.action.LOCKDOWN_REFRESH_UNLOCK_SESSION_ACTION"))
    }

    /**
     * 1. Finds the first UserGroup whose RId equals a key of the user's group map, ignoring case
     * 2. If a matching group is found, finds the HomeScreen with nameValue equal to that UserGroup's HomeScreenName
     * 3. Stores the matching HomeScreen and the UserGroup's login and logout scripts
     * 4. Saves the logged in user and resets the login state
     *
     * @param lockdownUserDetailsItem UserDetails containing group map to match against userGroups
     * @param userGroups List of UserGroup objects to match against
     * @param homeScreens Optional list of HomeScreen objects to find matching screen
     * @param directoryType Directory the user was authenticated against
     * @param authenticationType AuthType enum value
     * @param directoryRefId Reference id of the directory
     * @return true when the user was authenticated
     */

    fun authenticateUser(
        lockdownUserDetailsItem: LockdownUserDetails2, userGroups: ArrayList<UserGroup>?, homeScreens: ArrayList<HomeScreenItem>?,
        directoryType: DirectoryType, authenticationType: AuthType, directoryRefId: String): Boolean {
        // Starts false and becomes true only when a group and its home screen both match; every
        // other path returns false.
        var authenticationSuccessful = false
        // Only a status code of 200 counts as an authenticated response; any other code skips
        // storage, analytics and profile switching entirely and returns false without touching the
        // stored login flag.
        if (lockdownUserDetailsItem.getStatusCode() == 200) {
            var loginScript = ""
            // Without both lists there is nothing to match against, so the flow falls through to
            // the failure branch below.
            if (!userGroups.isNullOrEmpty() && !homeScreens.isNullOrEmpty()) {
                val userGroupInfoMap = lockdownUserDetailsItem.getGroups()
                // Find the first UserGroup whose RId equals a key of userGroupInfoMap, ignoring case
                val matchedUserGroup = findMatchingGroup(userGroups, userGroupInfoMap)

                if (matchedUserGroup != null) {
                    log.debug("Matched group found, matchedGroupRId: {}", matchedUserGroup.getRId())
                    // If a matching group is found, find the HomeScreen with nameValue equal to that UserGroup's HomeScreenName
                    val matchedHomeScreenItem = findDirectory(homeScreens, matchedUserGroup.getHomeScreenName())
                    // If no home screen has the group's home screen name, authenticationSuccessful
                    // stays false and the attempt is treated as a failure.
                    if (matchedHomeScreenItem != null) {

                        // The group was matched ignoring case, so the display value is taken from
                        // the first key that equals the RId ignoring case.
                        val displayData = userGroupInfoMap.entries
                            .firstOrNull { it.key.equals(matchedUserGroup.getRId(), ignoreCase = true) }?.value

                        // The matched group's RId and the map's display value are saved with the
                        // user; null pin hash fields become empty strings.
                        val userDetails = LockdownUserDetails(
                            lockdownUserDetailsItem.getRId(),
                            lockdownUserDetailsItem.getFirstName(),
                            lockdownUserDetailsItem.getLastName(),
                            lockdownUserDetailsItem.getUserName(),
                            lockdownUserDetailsItem.getEmail(),
                            matchedUserGroup.getRId().toString(),
                            displayData ?: "",
                            directoryType.directoryName,
                            directoryRefId,
                            directoryType.value.toString(),
                            authenticationType.value.toString(),
                            lockdownUserDetailsItem.getPinHash() ?: "",
                            lockdownUserDetailsItem.getPinHashAlgorithm() ?: "",
                            lockdownUserDetailsItem.getPinLength()
                        )
                        // The success event passes the matched home screen id to the analytics
                        // sender as its name argument.
                        sendUserAnalytics(userDetails, LockdownEventType.LOCKDOWN_LOGIN_SUCCESS,
                            authenticationType.value.toString(),
                            homeScreenId = matchedHomeScreenItem.getHomeScreenId())

                        // The kiosk config is read here only to report it as removed in analytics.
                        val lockdownTemplate = lockdownStorage.readKioskConfig()
                        sendProfileAnalytics(lockdownTemplate,LockdownEventType.LOCKDOWN_GENERAL_REMOVED)
                        // Store the matching HomeScreen
                        storeDirectory(matchedHomeScreenItem)
                        // set loginScript and logoutScript values in storage
                        storeScripts(matchedUserGroup.getLoginScript(), matchedUserGroup.getLogoutScript())
                        // The home screen and scripts are stored first, then the user is saved and
                        // the failed-attempt counters are cleared, and the login event is synced
                        // last.
                        lockdownStorage.saveLoggedInUser(userDetails)
                        resetLoginState()
                        // set login script
                        loginScript = matchedUserGroup.getLoginScript() ?: ""
                        syncAuthEvent(SessionAction.LOGIN, userDetails)
                        authenticationSuccessful = true
                    }
                    // Handle the case when no matching HomeScreen is found
                    if (!authenticationSuccessful) {
                        log.error("No matching group found, userGroupInfoMap: {}", userGroupInfoMap)
                    }
                } else {
                    log.error("No matching group found, userGroupInfoMap: {}", userGroupInfoMap)
                }
            } else {
                log.debug("UserGroups or HomeScreens are not present in auth config payload")
            }
            log.debug("authenticationSuccessful: {}", authenticationSuccessful)
            // The flag is written on every 200 response, true or false. It must be written before
            // switchToPostAuth, which reads isKioskUserLoggedIn.
            lockdownStorage.saveUserLoggedIn(authenticationSuccessful)
            if (authenticationSuccessful) {
                switchToPostAuth(loginScript)
            } else {
                // The failure record uses the first entry of the groups map as the group; an empty
                // map gives empty strings. The pin fields are left empty and the pin length is -1.
                val firstEntry = lockdownUserDetailsItem.getGroups().entries.firstOrNull()
                val matchedKey = firstEntry?.value?:""
                val userDetails = LockdownUserDetails(
                    lockdownUserDetailsItem.getRId(),
                    lockdownUserDetailsItem.getFirstName(),
                    lockdownUserDetailsItem.getLastName(),
                    lockdownUserDetailsItem.getUserName(),
                    lockdownUserDetailsItem.getEmail(),
                    firstEntry?.key?:"",
                    matchedKey,
                    directoryType.directoryName,
                    directoryRefId,
                    directoryType.value.toString(),
                    authenticationType.value.toString(),
                    "", "", -1
                )
                // The current post-auth profile name may be null; it is only used as the analytics
                // name.
                val postAuthTemplate = lockdownTemplateService.getProfile()
                sendUserAnalytics(userDetails, LockdownEventType.LOCKDOWN_LOGIN_FAILURE,
                    authenticationType.value.toString(),"Unauthorized to use Lockdown",postAuthTemplate?.getProfileName())
            }
        }
        return authenticationSuccessful
    }

    /**
     * The finish-unlock message is sent even when nobody is logged in. A true result means a
     * logout was scheduled, not that it has finished.
     */
    fun processLogout(logoutType: LockdownReason): Boolean {
        log.debug("Processing logout, logoutType={}", logoutType)
        sendFinishUnlockSession()

        if (!lockdownStorage.isKioskUserLoggedIn) {
            log.debug("User is not logged in, skipping logout")
            return false
        }
        // Logout runs asynchronously on appScope, so this method returns before any state is
        // cleared.
        appScope.launch(dispatcherProvider.unavailableCatalog()) {
            performLogout(logoutType)
        }
        return true
    }

    /**
     * The template and the user are both read before resetLockdownState runs, so the later steps
     * use the values held when logout started.
     */
    private suspend fun performLogout(logoutReason: LockdownReason) {
        val postAuthProfile = lockdownStorage.readLockdownTemplate()
        val userDetails = lockdownStorage.loggedInUser

        // Handle logout for Authenticator/Soti Idp directories
        handleLogoutEvent(userDetails!!)

        resetLockdownState()
        lockdownAppsDataManager.applyAppsDataOnLogout(postAuthProfile!!)
        sendLogoutAnalytics(userDetails, postAuthProfile, logoutReason)
        // Suspends the coroutine for 200 ms without blocking a thread, between the analytics calls
        // and the profile switch.
        delay(200)
        // The switch request, the logout message and the logout event sync run in this order on
        // the idleCatalog dispatcher.
        withContext(dispatcherProvider.idleCatalog()) {
            switchToPreAuth(postAuthProfile!!)
            showLogoutSuccess(userDetails!!)
            syncAuthEvent(SessionAction.LOGOUT, userDetails!!)
        }
    }

    /**
     * Clears the logged-in flag, the screen-locked flag, post-auth storage and the kiosk post-auth
     * profile, then the failed-attempt counters through resetLoginState.
     */
    private fun resetLockdownState() {
        lockdownStorage.saveUserLoggedIn(false)
        lockdownStorage.isDeviceScreenLocked = false
        lockdownStorage.clearPostAuthStorage()
        lockdownTemplateService.clearKioskPostAuthProfile()
        resetLoginState()
    }

    /**
     * Uses an exact, case-sensitive name match and returns the first hit. A null nameValue matches
     * only an item whose name is also null.
     */
    private fun findDirectory(homeScreens: List<HomeScreenItem>, nameValue: String?): HomeScreenItem? {
        return homeScreens.firstOrNull { it.getName() == nameValue }
    }

    /**
     * Key order drives priority: for each map key in iteration order, the first group whose RId
     * equals it ignoring case wins. For example, keys ["A","B"] with groups [b, a] return group a,
     * because key "A" is checked first. The return inside let exits the whole function.
     */
    private fun findMatchingGroup(userGroups: List<UserGroup>, userGroupInfoMap: Map<String, String>): UserGroup? {
        userGroupInfoMap.keys.forEach { key ->
            userGroups.find { group ->
                group.getRId().equals(key, ignoreCase = true)
            }?.let { return it }
        }
        return null
    }

    private fun storeDirectory(matchedHomeScreenItem: HomeScreenItem) {
        lockdownSavePostAuthDataHandler.apply(matchedHomeScreenItem)
    }

    /**
     * Null or empty scripts are only logged; the handler's setter is not called for them.
     */
    private fun storeScripts(loginScript: String?, logoutScript: String?) {
        if (loginScript.isNullOrEmpty().not()) {
            lockdownSavePostAuthDataHandler.setLoginScript(loginScript)
        } else {
            log.debug("Login script is empty")
        }
        if (logoutScript.isNullOrEmpty().not()) {
            lockdownSavePostAuthDataHandler.setLogoutScript(logoutScript)
        } else {
            log.debug("Logout script is empty")
        }
    }

    /**
     * Public, and also called from both the login and the logout paths. It zeroes the
     * failed-attempt count and the lock finish time and turns off emergency-calls-only mode.
     */
    fun resetLoginState() {
        // Reset failed password attempts
        lockdownStorage.setMaxFailedAttempts(0)
        // Reset lock screen finish time
        lockdownStorage.setLockedScreenFinishTime(0)
        lockdownStorage.setAllowEmergencyCallsOnly(false)
    }

    // Finish the unlock session
    private fun sendFinishUnlockSession() {
        messageBus.send(Message2.create("net.quaritor.mobicontrol.action.LOCKDOWN_FINISH_UNLOCK_SESSION_ACTION"))
    }

    // Switches to the post auth lockdown profile
    private fun switchToPostAuth(name: String?) {
        // Both flags must be true. On the login path the logged-in flag has just been saved as
        // true, so in practice the post-auth setting decides.
        if (lockdownStorage.isPostAuthEnabled && lockdownStorage.isKioskUserLoggedIn) {
            log.debug("Notify to switch to Post Auth Lockdown")
            lockdownTemplateService.clearKioskPostAuthProfile()
            sendAuthProfileIntent(name)
        }
    }

    /**
     * Uses the display name when it is non-empty and otherwise falls back to the user's RId.
     */
    private fun showLogoutSuccess(userDetails: LockdownUserDetails) {
        val displayName = userDetails.getDisplayName()
        val message = when {
            displayName.isNotEmpty() -> "Successfully logged out $displayName"
            else -> "Successfully logged out ${userDetails.getUserRId()}"
        }
        messageBus.send(dsMessageMaker.createMessage(message, LogEventType.CUSTOM_MESSAGE))
    }

    private fun switchToPreAuth(hiddenMenuTemplate: HiddenMenuTemplate) {
        // In admin mode no switch request is sent, but the rest of logout still runs: the success
        // message and the event sync.
        if (adminModeStorage.isInAdminMode) {
            log.debug("Device is in admin mode, do not notify to switch to Pre Auth Lockdown")
            return
        }
        log.debug("Notify to switch to Pre Auth Lockdown")
        // The template's subtitle is sent as the script name; a null subtitle becomes "".
        val name = hiddenMenuTemplate.getSubtitle()
        sendAuthProfileIntent(name ?: "")
    }

    private fun sendAuthProfileIntent(name: String?) {
        // The bundle carries a single ScriptName entry. It may be null when called from
        // switchToPostAuth.
        val bundle = MessageBundle().apply {
            putString("ScriptName",name)
        }

        messageBus.send(Message2.createWithData("net.quaritor.mobicontrol.lockdown.authentication.profile", bundle))
    }

    //Handles Authenticator/Soti Idp logout events
    private fun handleLogoutEvent(userDetails: LockdownUserDetails) {
        // The directory type is stored as the string of its numeric value, written by
        // authenticateUser from directoryType.value. A non-numeric string skips all handling here.
        userDetails.getDirectoryType()
            .toIntOrNull()
            ?.let { directoryTypeValue ->
                val directory = DirectoryType.Companion(null).fromValue(directoryTypeValue)
                when (directory) {
                    // For this directory type a logout-event message is sent on the bus; no
                    // certificates are touched.
                    DirectoryType.MS_AUTHENTICATOR -> {
                        messageBus.send(Message2.create("net.quaritor.mobicontrol.action.LOCKDOWN_LOGOUT_EVENT_ACTION"))
                    }

                    DirectoryType.SOTI_IDP -> {
                        // Delete certs only for Soti idp
                        lockdownLogoutIdpSsoCertManager.deleteIdpSsoCerts()
                    }

                    else -> {}
                }
            }
    }

    private fun syncAuthEvent(sessionAction: SessionAction,userDetails: LockdownUserDetails) {
        lockdownUserAuthEventsSyncManager.sync(sessionAction,userDetails)
    }

    /**
     * Sends two events: a logout-success event with the reason and the profile name, then a
     * post-auth-removed profile event.
     */
    private fun sendLogoutAnalytics(
        userDetails: LockdownUserDetails,
        postAuthTemplate: HiddenMenuTemplate,
        logoutReason: LockdownReason,
    ) {
        sendAnalyticsEvent(userDetails,LockdownEventType.LOCKDOWN_LOGOUT_SUCCESS,logoutReason,
            postAuthTemplate.getProfileName())

        sendProfileAnalytics(postAuthTemplate,LockdownEventType.LOCKDOWN_POST_AUTH_REMOVED)
    }
    /**
     * Like the other two analytics helpers, it returns early unless isSnapHomeScreen is set, and
     * it stamps the event with DateUtils2.getUtcMillis().
     */
    private fun sendAnalyticsEvent(userDetails: LockdownUserDetails, eventType: LockdownEventType, logoutReason: LockdownReason, name: String? = null) {
        val userAnalytics = lockdownStorage.isSnapHomeScreen
        if (!userAnalytics) {return}
        val logoutSuccessEvent = LockdownEventBuilder.instance
            .buildUserLogoutEvent(
                userDetails,
                eventType,
                DateUtils2.getUtcMillis(),
                logoutReason
            )
        lockdownAnalyticsEventManager.sendAnalyticsEvent(logoutSuccessEvent, name)
    }

    private fun sendProfileAnalytics(
        postAuthTemplate: KioskProfile,
        eventType : LockdownEventType
    ) {
        val shouldSendProfileAnalytics = lockdownStorage.isSnapHomeScreen
        if (!shouldSendProfileAnalytics) {return}

        // The profile type is logged here; the profile name is what gets sent with the event.
        log.debug("Send analytic data - lockdownProfileId: {}", postAuthTemplate.getProfileType())

        // The removal event is built with false as its last argument, whatever the event type is.
        val postLockdownEvent = LockdownEventBuilder.instance
            .buildEventWithRemoval(
                eventType,
                DateUtils2.getUtcMillis(),
                false
            )
        lockdownAnalyticsEventManager.sendAnalyticsEvent(postLockdownEvent, postAuthTemplate.getProfileName())
    }

    /**
     * On failure, authenticateUser passes the profile name positionally into homeScreenId, so that
     * slot carries either a home screen id or a profile name.
     */
    private fun sendUserAnalytics(userDetails: LockdownUserDetails,
                                  event : LockdownEventType,
                                  authenticationType: String?,
                                  error : String? = null,
                                  homeScreenId: String? = null)
    {
        val shouldSendUserAnalytics = lockdownStorage.isSnapHomeScreen
        if (!shouldSendUserAnalytics) {return}
        val userEvent = LockdownEventBuilder.instance.buildUserLoginEvent(
            userDetails, event, DateUtils2.getUtcMillis(),
            authenticationType, error)
        lockdownAnalyticsEventManager.sendAnalyticsEvent(userEvent, homeScreenId)

    }
}
