/*
 * Wires the PIN screen to its view model by launching one coroutine per observer or flow in the
 * given scope, then applying the theme. Each launch returns at once, so all collections run side
 * by side until the scope ends.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun LockdownDeviceSessionPinActivity.setupPinScreen(scope: CoroutineScope) {
    scope.launch { PinSetResultObserver(this@setupPinScreen).observe() }
    // The remaining observers are launched only after the suspending pin-length lookup returns.
    pinEntryView.setPinLength(viewModel.getPinLength())
    scope.launch { EnterPinTextObserver(this@setupPinScreen).observe() }
    scope.launch { FailedMessageObserver(this@setupPinScreen).observe() }
    scope.launch { viewModel.getLockedScreenMessageFlow().collect(DeviceLockFailedCollector(this@setupPinScreen)) }
    scope.launch { viewModel.getClearPinFlow().collect { pinEntryView.clearPin() } }
    scope.launch { viewModel.getLogoutFlow().collect { viewModel.startFallback(this@setupPinScreen) } }
    scope.launch { viewModel.getLockoutTimeFlow().collect { tvDeviceLockTimer.text = it } }
    // A fallback or a visible QR code closes the activity, and false values are ignored.
    scope.launch { viewModel.getFallback().collect { if (it) finish() } }
    scope.launch { viewModel.getQrCodeVisibleFlow().collect { if (it) finish() } }
    scope.launch { LogoutOptionObserver(this@setupPinScreen).observe() }
    scope.launch { SubmitEnabledObserver(this@setupPinScreen).observe() }

    observeTheme()
}
