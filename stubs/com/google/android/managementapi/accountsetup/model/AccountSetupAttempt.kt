// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.accountsetup.model

/** One work account setup attempt of Android Device Policy (none exist here), with its state. */
class AccountSetupAttempt(val state: StateCase) {
    class StateCase(val kind: Kind, private val account: EnterpriseAccount?, private val error: AccountSetupError?) {
        enum class Kind { ADDED_ACCOUNT, AUTHENTICATION_ACTIVITY_LAUNCH_REQUIRED_INFORMATION, ACCOUNT_SETUP_ERROR }

        fun addedAccount(): EnterpriseAccount = account!!

        fun accountSetupError(): AccountSetupError = error!!
    }

    class EnterpriseAccount(val deviceId: String, val userId: String, val emailAddress: String,
                            val authenticationType: AuthenticationType) {
        enum class AuthenticationType { USER_AUTHENTICATED }
    }

    class AccountSetupError(val failureReason: String)
}
