/*
 * Supplies the unlock-theme colours and icon to its screen, and sends the retry action to the
 * handler's forgot-PIN flow. Unlike the other two view models in this package, it has no flow for
 * the icon file name. Instead, init launches a single load that reads unlockIconFileName and
 * stores the bitmap in icon, so a later change to that setting is not seen by an existing
 * instance. The factory passes its three injected dependencies in the same order as the
 * constructor, which puts the icon manager before the handler.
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
import kotlinx.coroutines.launch
import lockdown.auth.ButtonColors
import lockdown.auth.AuthenticationHandler
import lockdown.auth.LockdownCustomIconManager
import lockdown.KioskThemeSettings

class LockdownNfcPinAttemptExhaustViewModel @Inject constructor(
    private val lockdownThemeStorage: KioskThemeSettings,
    private val lockdownCustomIconManager: LockdownCustomIconManager,
    lockdownAuthenticationHandler: AuthenticationHandler
) : ViewModel() {

    private val _primaryLabel = MutableStateFlow(lockdownThemeStorage.unlockBaseColor)
    val primaryLabel: StateFlow<String> = _primaryLabel
    /**
     * Recomputed on each read from the current primaryLabel value, so it needs no state of its
     * own.
     */
    val primaryLabelCode: Int
        get() = ButtonColors.INSTANCE.getPaleTint(_primaryLabel.value)

    private val _secondaryLabel = MutableStateFlow(lockdownThemeStorage.unlockBgColor)
    val secondaryLabel: StateFlow<String> = _secondaryLabel

    private val _icon = MutableStateFlow<Bitmap?>(null)
    val icon: StateFlow<Bitmap?> = _icon

    private val authHandler = lockdownAuthenticationHandler

    init {
        observeIconChanges()
    }

    /**
     * Loads the icon a single time. The file name is read inside the coroutine, and icon stays
     * null until loadIcon returns.
     */
    private fun observeIconChanges() {
        viewModelScope.launch {
            _icon.value = lockdownCustomIconManager.loadIcon(lockdownThemeStorage.unlockIconFileName)
        }
    }

    /**
     * The activity is passed straight through, and this view model keeps no state about retries.
     */
    fun onRetryClicked(activity: Activity) {
        authHandler.startForgotPin(activity)
    }

    class NfcPinAttemptExhaustViewModelFactory @Inject constructor(
        private val lockdownThemeStorage: KioskThemeSettings,
        private val lockdownCustomIconManager: LockdownCustomIconManager,
        private val lockdownAuthenticationHandler: AuthenticationHandler
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This class or any of its supertypes is accepted; any other class falls through to
            // the IllegalArgumentException.
            if (modelClass.isAssignableFrom(LockdownNfcPinAttemptExhaustViewModel::class.java)) {
                return LockdownNfcPinAttemptExhaustViewModel(
                    lockdownThemeStorage,
                    lockdownCustomIconManager,
                    lockdownAuthenticationHandler
                ) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
