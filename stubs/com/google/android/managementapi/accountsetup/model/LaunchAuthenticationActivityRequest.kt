// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.accountsetup.model

class LaunchAuthenticationActivityRequest private constructor(val accountSetupAttempt: AccountSetupAttempt?) {
    class Builder {
        private var attempt: AccountSetupAttempt? = null
        fun setAccountSetupAttempt(attempt: AccountSetupAttempt): Builder = apply { this.attempt = attempt }
        fun build(): LaunchAuthenticationActivityRequest = LaunchAuthenticationActivityRequest(attempt)
    }

    companion object {
        @JvmStatic fun builder(): Builder = Builder()
    }
}
