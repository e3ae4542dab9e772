/*
 * Collects a stream of booleans and turns each one into a dialog action: true shows the
 * authenticating message through the activity's dialog helper, false dismisses it.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector
import net.quaritor.mobicontrol.core.R

internal class AuthProgressDialogCollector(
    private val activity: LockdownDeviceSessionPinActivity
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        showAuthProgress(value)
    }

    private suspend fun showAuthProgress(showSpinner: Boolean) {
        if (showSpinner) {
            // The message is read from the activity each time true arrives.
            val message = activity.getString(R.string.authenticating_msg)
            activity.lockdownAuthProgressDialogHelper.showProgressDialog(activity, message, true)
        } else {
            activity.lockdownAuthProgressDialogHelper.dismissDialog()
        }
    }
}
