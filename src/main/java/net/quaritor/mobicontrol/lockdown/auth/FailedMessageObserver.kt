/*
 * Feeds the view model's message text flow into a FailedMessageCollector; observe suspends while
 * the flow is collected.
 */
package net.quaritor.mobicontrol.lockdown.auth

internal class FailedMessageObserver(private val activity: LockdownDeviceSessionPinActivity) {
    suspend fun observe() {
        activity.viewModel.getMessageTextFlow().collect(FailedMessageCollector(activity))
    }
}
