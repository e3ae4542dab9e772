/*
 * Supplies the colours and icon for the screen that chooses between NFC and user-credential login,
 * and passes the user's choice to AuthenticationHandler. The colour and icon-name strings are read
 * from the NFC entries of KioskThemeSettings once, at construction. The init block then loads the
 * icon for the current file name into icon through LockdownCustomIconManager. Both login methods
 * pass the activity and an AuthType to onAuthenticationTypeSelected and leave the rest of the flow
 * to the handler. NfcAuthViewModelFactory builds instances from its own injected copies of the
 * three dependencies.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lockdown.AuthType
import com.google.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import lockdown.auth.AuthenticationHandler
import lockdown.auth.LockdownCustomIconManager
import lockdown.KioskThemeSettings

class LockdownNfcAuthViewModel @Inject constructor(
    private val lockdownThemeStorage: KioskThemeSettings,
    lockdownAuthenticationHandler: AuthenticationHandler,
    private val lockdownCustomIconManager: LockdownCustomIconManager
) : ViewModel() {

    private val _primaryLabel = MutableStateFlow(lockdownThemeStorage.nfcAuthBaseColor)
    val primaryLabel: StateFlow<String> = _primaryLabel
    val primaryLabelCode: Int
        get() = ButtonColors.INSTANCE.getPaleTint(_primaryLabel.value)

    private val _secondaryLabel = MutableStateFlow(lockdownThemeStorage.nfcAuthBgColor)
    val secondaryLabel: StateFlow<String> = _secondaryLabel

    private val _tertiaryLabel = MutableStateFlow(lockdownThemeStorage.nfcAuthIconFileName)
    val tertiaryLabel: StateFlow<String> = _tertiaryLabel

    private val _icon = MutableStateFlow<Bitmap?>(null)
    val icon: StateFlow<Bitmap?> = _icon

    /**
     * The handler parameter is not declared as a property, so it is kept here for the login
     * methods to use.
     */
    private val authHandler = lockdownAuthenticationHandler

    init {
        // Reload the icon whenever the icon file name changes
        viewModelScope.launch {
            // _tertiaryLabel is never reassigned in this class, so this collector handles the
            // initial file name; it keeps running until viewModelScope is cancelled.
            tertiaryLabel.collectLatest { fileName ->
                _icon.value = lockdownCustomIconManager.loadIcon(fileName)
            }
        }
    }

    fun loginWithNfc(context: Activity) {
        authHandler.onAuthenticationTypeSelected(context, AuthType.NFC)
    }

    fun loginWithUserCredentials(context: Activity) {
        authHandler.onAuthenticationTypeSelected(context, AuthType.USER_CREDENTIALS)
    }

    class NfcAuthViewModelFactory @Inject constructor(
        private val lockdownThemeStorage: KioskThemeSettings,
        private val lockdownAuthenticationHandler: AuthenticationHandler,
        private val lockdownCustomIconManager: LockdownCustomIconManager
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // A request for this class or one of its supertypes gets a new instance; an unrelated
            // class reaches the IllegalArgumentException below.
            if (modelClass.isAssignableFrom(LockdownNfcAuthViewModel::class.java)) {
                return LockdownNfcAuthViewModel(
                    lockdownThemeStorage,
                    lockdownAuthenticationHandler,
                    lockdownCustomIconManager
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
