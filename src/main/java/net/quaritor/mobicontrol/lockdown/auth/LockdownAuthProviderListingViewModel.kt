/*
 * Exposes theme values for the authentication-provider listing screen as state flows, and forwards
 * login clicks to AuthenticationHandler. The three string flows are seeded once from
 * KioskThemeSettings at construction, and nothing in this class writes to them afterwards. The
 * init block collects tertiaryLabel in viewModelScope and loads the matching bitmap into icon, so
 * observers first see null and then the loaded icon. ListingViewModelFactory holds the same three
 * injected dependencies and builds the view model when a ViewModelProvider asks for it.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import lockdown.auth.AuthenticationHandler
import lockdown.auth.LockdownCustomIconManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import lockdown.KioskThemeSettings

class LockdownAuthProviderListingViewModel @Inject constructor(
    private val lockdownThemeStorage: KioskThemeSettings,
    private val lockdownAuthenticationHandler: AuthenticationHandler,
    private val lockdownCustomIconManager: LockdownCustomIconManager
) : ViewModel() {

    private val _primaryLabel = MutableStateFlow(lockdownThemeStorage.authProviderBaseColor)
    val primaryLabel: StateFlow<String> = _primaryLabel
    /**
     * Recomputed on every read from the current primaryLabel value, so it has no state of its own
     * to keep in sync.
     */
    val primaryLabelCode: Int
        get() = ButtonColors.INSTANCE.getPaleTint(_primaryLabel.value)

    private val _secondaryLabel = MutableStateFlow(lockdownThemeStorage.authProviderBgColor)
    val secondaryLabel: StateFlow<String> = _secondaryLabel

    private val _tertiaryLabel = MutableStateFlow(lockdownThemeStorage.authProviderIconFileName)
    val tertiaryLabel: StateFlow<String> = _tertiaryLabel

    /**
     * Holds null until the collector in init has finished the first load, so consumers must handle
     * a missing bitmap.
     */
    private val _icon = MutableStateFlow<Bitmap?>(null)
    val icon: StateFlow<Bitmap?> = _icon

    init {
        // Reload the icon whenever the icon file name changes
        viewModelScope.launch {
            // collectLatest cancels the block still running for an older file name when a newer
            // one arrives, and the collection ends when viewModelScope is cancelled as the view
            // model is cleared.
            tertiaryLabel.collectLatest { fileName ->
                _icon.value = lockdownCustomIconManager.loadIcon(fileName)
            }
        }
    }

    fun loginWithAzure(context: Activity) {
        logger.debug("Azure login clicked")
        lockdownAuthenticationHandler.onAuthFinished(context, AuthEventType.FINISH)
    }

    fun loginWithSotiIdentity(context: Activity) {
        logger.debug("SOTI Identity login clicked")
        lockdownAuthenticationHandler.startAuthByType(context, AuthEventType.FINISH)
    }

    class ListingViewModelFactory @Inject constructor(
        private val lockdownThemeStorage: KioskThemeSettings,
        private val lockdownAuthenticationHandler: AuthenticationHandler,
        private val lockdownCustomIconManager: LockdownCustomIconManager
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts this exact class or any supertype of it, such as ViewModel
            // itself; any other requested class falls through to the exception.
            if (modelClass.isAssignableFrom(LockdownAuthProviderListingViewModel::class.java)) {
                return LockdownAuthProviderListingViewModel(
                    lockdownThemeStorage,
                    lockdownAuthenticationHandler,
                    lockdownCustomIconManager
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(LockdownAuthProviderListingViewModel::class.java)
    }
}
