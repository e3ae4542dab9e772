// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
// Without Google's Android Device Policy app no work account setup attempt exists here, and none can be started.
package com.google.android.managementapi.accountsetup

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt
import com.google.android.managementapi.accountsetup.model.CancelAccountSetupAttemptRequest
import com.google.android.managementapi.accountsetup.model.LaunchAuthenticationActivityRequest
import com.google.android.managementapi.accountsetup.model.StartAccountSetupRequest

class AccountSetupClient internal constructor() {
    private val observer = object : DefaultLifecycleObserver {}

    fun getLifecycleObserver(): LifecycleObserver = observer

    suspend fun listAccountSetupAttempts(): List<AccountSetupAttempt> = emptyList()

    suspend fun startAccountSetup(request: StartAccountSetupRequest): Unit =
        throw IllegalStateException("Android Device Policy is not installed on this device")

    suspend fun cancelAccountSetupAttempt(request: CancelAccountSetupAttemptRequest): Unit =
        throw IllegalStateException("No such account setup attempt")

    suspend fun launchAuthenticationActivity(request: LaunchAuthenticationActivityRequest): Unit =
        throw IllegalStateException("No such account setup attempt")
}

object AccountSetupClientFactory {
    @JvmStatic fun create(activity: ComponentActivity, registry: ActivityResultRegistry): AccountSetupClient =
        AccountSetupClient()
}
