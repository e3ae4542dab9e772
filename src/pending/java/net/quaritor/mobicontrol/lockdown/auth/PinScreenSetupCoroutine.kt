package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each flow is collected in its own launched coroutine because collect suspends while the flow
 * runs; two collects in one coroutine would leave the second waiting on the first.
 */
internal suspend fun LockdownDeviceSessionPinActivity.setupPinScreen(scope: CoroutineScope) {
    scope.launch { PinResultObserver(this@setupPinScreen) }
    pinEntryView.setPinLength(viewModel.pinLength)
    scope.launch { EnterPinTextObserver(this@setupPinScreen) }
    scope.launch { FailedMessageObserver(this@setupPinScreen) }
    scope.launch { viewModel.remainingAttemptsFlow.collect(DeviceLockFailedCollector(this@setupPinScreen)) }
    scope.launch { viewModel.clearPinEvents.collect { pinEntryView.clearPin() } }
    scope.launch { viewModel.logoutEventsFlow.collect { viewModel.requestManualLogin(this@setupPinScreen) } }
    scope.launch { viewModel.lockoutTimeFlow.collect { tvDeviceLockTimer.text = it } }
    // Only a true value closes the screen; false emissions are ignored.
    scope.launch { viewModel.fallbackRequestedFlow.collect { if (it) finish() } }
    scope.launch { viewModel.forgotPinVisibleFlow.collect { if (it) finish() } }
    scope.launch { LogoutOptionObserver(this@setupPinScreen) }
    scope.launch { SubmitEnabledObserver(this@setupPinScreen) }

    observeTheme()
}
