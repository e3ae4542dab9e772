/*
 * Routes authentication UI events from a launching Intent into three hot streams that the
 * bottom-sheet screen collects: sheet events, dialog events and finish signals. handleIntent reads
 * an integer type id, maps it to an AuthEventType and emits on the matching stream; DISMISS also
 * closes the progress dialog first. Every emit runs in viewModelScope, so pending emissions stop
 * when the ViewModel is cleared. The flows have no replay, so an event emitted while nothing is
 * collecting is not delivered later.
 */
package net.quaritor.mobicontrol.lockdown.auth

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import lockdown.auth.AuthenticationHandler
import lockdown.auth.AuthProgressDialogHelper as NfcDialogManager
import org.slf4j.LoggerFactory

class BottomSheetViewModel @Inject constructor(private val lockdownAuthProgressDialogHelper: NfcDialogManager,
    private val lockdownAuthenticationHandler: AuthenticationHandler
) : ViewModel() {

    /**
     * With no replay and no buffer, emit suspends until the current collectors take the value, and
     * a value emitted with no collector is lost.
     */
    private val _sheetEvents = MutableSharedFlow<AuthEventType>()
    val sheetEventsFlow = _sheetEvents.asSharedFlow()

    private val _finishEvents = MutableSharedFlow<Unit>()
    val finishEventsFlow = _finishEvents.asSharedFlow()

    private val _dialogEvents = MutableSharedFlow<AuthEventType>()
    val dialogEventsFlow = _dialogEvents.asSharedFlow()
    /**
     * handleIntent sets this from the EXTRA_CODE extra; it stays 0 when the extra is absent or no
     * intent has been handled.
     */
    var extraCode: Int = 0

    companion object {
        private val logger = LoggerFactory.getLogger(BottomSheetViewModel::class.java)
    }

    fun cancelNfcAssociation() {
        viewModelScope.launch {
            _sheetEvents.emit(AuthEventType.AUTH_FAILED)
            // The 1500 ms pause keeps the failure sheet visible before the finish signal is sent;
            // both steps run in one coroutine, so their order is fixed.
            delay(1500)
            _finishEvents.emit(Unit)
        }
    }

    fun emitDialogEvent(type: AuthEventType) {
        viewModelScope.launch {
            _dialogEvents.emit(type)
        }
    }

    fun emitSheetEvent(type: AuthEventType) {
        viewModelScope.launch {
            _sheetEvents.emit(type)
        }
    }

    fun emitFinish() {
        viewModelScope.launch {
            _finishEvents.emit(Unit)
        }
    }

    fun cancelAndFinish() {
        lockdownAuthenticationHandler.retryIdpCredentials()
        emitFinish()
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            emitFinish()
            return
        }

        // A missing extra yields 0, which is passed to fromTypeId like any other id.
        val bottomSheetType = intent.getIntExtra("BOTTOM_SHEET_TYPE", 0)
        when (AuthEventType.Companion.fromTypeId(bottomSheetType)) {
            AuthEventType.AUTH_SUCCESS -> emitSheetEvent(AuthEventType.AUTH_SUCCESS)
            AuthEventType.AUTH_FAILED -> emitSheetEvent(AuthEventType.AUTH_FAILED)
            AuthEventType.NFC_SCAN -> emitSheetEvent(AuthEventType.NFC_SCAN)
            AuthEventType.IDP_PROVIDERS_LIST -> emitSheetEvent(AuthEventType.IDP_PROVIDERS_LIST)
            AuthEventType.FINISH -> emitFinish()
            AuthEventType.NFC_ASSOCIATION -> emitDialogEvent(AuthEventType.NFC_ASSOCIATION)
            AuthEventType.AUTHENTICATION_PROGRESS -> emitDialogEvent(AuthEventType.AUTHENTICATION_PROGRESS)
            AuthEventType.DISMISS -> {
                lockdownAuthProgressDialogHelper.dismissDialog()
                emitFinish()
            }
        }
        extraCode=intent.getIntExtra("EXTRA_CODE", 0)
    }




    class BottomSheetViewModelFactory @Inject constructor(
        private val lockdownAuthProgressDialogHelper: NfcDialogManager,
        private val lockdownAuthenticationHandler: AuthenticationHandler
    ) : ViewModelProvider.Factory {
        /**
         * Builds the ViewModel from the injected helpers when the requested class is
         * BottomSheetViewModel or a supertype of it; any other class throws
         * IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(BottomSheetViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return BottomSheetViewModel(lockdownAuthProgressDialogHelper, lockdownAuthenticationHandler) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

    class NoOpViewModel : ViewModel()

}
