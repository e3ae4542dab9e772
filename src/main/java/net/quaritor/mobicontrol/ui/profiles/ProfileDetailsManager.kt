/*
 * Streams one device profile's stored summary to the UI and runs install and remove requests for
 * non-mandatory profiles. Install and remove call GarneRelService, mark the stored summary pending
 * on success and re-emit it. Bus messages re-emit the summary either straight from storage or
 * after a service refresh. All emissions are for the ID last given to
 * subscribeToProfileSummaryChanges.
 */
package net.quaritor.mobicontrol.ui.profiles

import app.catalog.provider.CatalogSource
import app.messagebus.Subscription
import app.messagebus.Subscriptions
import app.messagebus.Subscriber
import com.google.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary
import net.quaritor.mobicontrol.services.profile.data.ProfileStatus
import org.slf4j.LoggerFactory
import garnerel.ProfileStatusStore
import garnerel.GarneRelException
import garnerel.GarneRelService

@Subscriber
class ProfileDetailsManager @Inject constructor(
    private val garneRelService: GarneRelService,
    private val storage: ProfileStatusStore,
    private val dispatcherProvider: CatalogSource,
    private val appScope: CoroutineScope
) {

    /**
     * The flow has no replay and one extra slot with DROP_OLDEST, so emit never suspends and a
     * slow collector gets only the newest summary. Nothing sent before a collector starts is
     * replayed to it.
     */
    private val profileSummaryFlow = MutableSharedFlow<DeviceProfileSummary>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * This ID is shared by all collectors, and each subscribe call replaces it.
     */
    private var profileSummaryId: String? = null

    /**
     * Null entries are skipped, and a mandatory match gives null, which callers treat as not
     * found.
     */
    private fun findNotMandatoryProfileSummary(profileSummaryId: String): DeviceProfileSummary? {
        return storage.getProfileSummaries().find {
            profileSummaryId == it?.profileId && !it.isMandatory
        }
    }

    private fun findProfileSummary(profileSummaryId: String): DeviceProfileSummary? {
        return storage.getProfileSummaries().find { profileSummaryId == it?.profileId }
    }

    /**
     * Only a true result from loadProfile stores INSTALL_PENDING and re-emits; a false result
     * changes nothing.
     */
    suspend fun installProfile(profileSummaryId: String) {
        val profileSummary = findNotMandatoryProfileSummary(profileSummaryId)
        if (profileSummary == null) {
            Preconditions.fail("Can't install profile with id=$profileSummaryId: not found")
            return
        }
        try {
            val result = garneRelService.loadProfile(profileSummary.profileId)
            if (result) {
                profileSummary.status = ProfileStatus.INSTALL_PENDING
                storage.saveProfileSummary(profileSummary)
                notifyProfileSummariesUpdate(false)
            }
        } catch (e: GarneRelException) {
            // Only GarneRelException is caught here. Other exceptions reach the caller's
            // coroutine.
            LOGGER.error("Install profile failed", e)
        }
    }

    /**
     * Without a subscribed ID this only logs a warning. Otherwise one coroutine re-emits from
     * storage. With refreshFromService, a second coroutine updates storage from the service and
     * emits again. The two run independently, so the order of their emissions is not fixed.
     */
    fun notifyProfileSummariesUpdate(refreshFromService: Boolean) {
        profileSummaryId?.let { theProfileSummaryId ->
            appScope.launch(dispatcherProvider.unavailableCatalog()) {
                // A summary missing from storage is logged, not emitted.
                findProfileSummary(theProfileSummaryId)?.let {
                    profileSummaryFlow.emit(it)
                } ?: LOGGER.error("Profile summary not found for ID: {}", theProfileSummaryId)
            }
            if (refreshFromService) {
                appScope.launch(dispatcherProvider.unavailableCatalog()) {
                    try {
                        garneRelService.getDeviceProfileAndUpdateStorage()
                        findProfileSummary(theProfileSummaryId)?.let {
                            profileSummaryFlow.emit(it)
                        } ?: LOGGER.error("Profile summary not found for ID: {}", theProfileSummaryId)
                    } catch (e: Exception) {
                        LOGGER.error("Failed to retrieve device profiles and update storage", e)
                    }
                }
            }

        } ?: LOGGER.warn("Trying to update profile summary without assigning its ID!")
    }

    /**
     * Connection changes re-emit the stored copy without asking the service.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    fun onConnectionStateChanged() {
        notifyProfileSummariesUpdate(false)
    }

    suspend fun removeProfile(profileSummaryId: String) {
        val profileSummary = findNotMandatoryProfileSummary(profileSummaryId)
        if (profileSummary == null) {
            Preconditions.fail("Can't remove profile with id=$profileSummaryId: not found")
            return
        }
        try {
            // This mirrors installProfile: only a true result stores REMOVAL_PENDING and re-emits.
            val result = garneRelService.removeProfile(profileSummary.profileId)
            if (result) {
                profileSummary.status = ProfileStatus.REMOVAL_PENDING
                storage.saveProfileSummary(profileSummary)
                notifyProfileSummariesUpdate(false)
            }
        } catch (e: GarneRelException) {
            LOGGER.error("Remove profile failed", e)
        }
    }

    /**
     * Feature report updates take the service-refresh path.
     */
    @Subscriptions(Subscription("net.quaritor.mobicontrol.FEATURE_REPORT_UPDATE"))
    fun notifyProfileSummariesUpdate() {
        notifyProfileSummariesUpdate(true)
    }

    /**
     * The flow emits only non-null summaries, despite its nullable type.
     */
    fun subscribeToProfileSummaryChanges(profileSummaryId: String): Flow<DeviceProfileSummary?> {
        this.profileSummaryId = profileSummaryId
        return profileSummaryFlow
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(
            ProfileDetailsManager::class.java
        )
    }

}
