/*
 * Connects the profile details screen to ProfileDetailsManager: it records the profile ID on
 * subscribe, runs install and remove in viewModelScope, and forwards refresh requests.
 * installProfile and removeProfile need profileSummaryId to be set first, normally by
 * subscribeToProfileSummaryChanges.
 */
package net.quaritor.mobicontrol.ui.profiles

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.catalog.provider.CatalogSource
import com.google.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.services.profile.data.DeviceProfileSummary

class ProfileDetailsViewModel @Inject constructor(
    private val profileDetailsManager: ProfileDetailsManager,
    private val dispatcherProvider: CatalogSource
) : ViewModel() {

    /**
     * This is set by subscribeToProfileSummaryChanges or directly, and install and remove read it
     * inside their coroutine.
     */
    var profileSummaryId: String? = null

    @SuppressLint("KotlinNonNullAssertionOperator")
    fun installProfile() {
        Preconditions.checkNotNull(profileSummaryId)
        // viewModelScope cancels this work when the ViewModel is cleared.
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {
            profileDetailsManager.installProfile(profileSummaryId!!)
        }
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    fun removeProfile() {
        Preconditions.checkNotNull(profileSummaryId)
        viewModelScope.launch(dispatcherProvider.unavailableCatalog()) {
            profileDetailsManager.removeProfile(profileSummaryId!!)
        }
    }

    /**
     * Re-emits the stored summary without contacting the service.
     */
    fun requestLocalDataUpdate() {
        profileDetailsManager.notifyProfileSummariesUpdate(false)
    }

    /**
     * Refreshes from the service and then emits again, in addition to the stored re-emit.
     */
    fun requestUpdate() {
        profileDetailsManager.notifyProfileSummariesUpdate()
    }

    /**
     * This also sets the manager's shared ID, so this screen's profile replaces any other
     * subscriber's.
     */
    fun subscribeToProfileSummaryChanges(profileSummaryId: String): Flow<DeviceProfileSummary?> {
        this.profileSummaryId = profileSummaryId
        return profileDetailsManager.subscribeToProfileSummaryChanges(profileSummaryId)
    }

    class Factory @Inject constructor(
        private val profileDetailsManager: ProfileDetailsManager,
        private val dispatcherProvider: CatalogSource
    ) : ViewModelProvider.Factory {
        /**
         * Builds only ProfileDetailsViewModel or a class it extends; any other class throws.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ProfileDetailsViewModel::class.java)) {
                return ProfileDetailsViewModel(profileDetailsManager, dispatcherProvider) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}
