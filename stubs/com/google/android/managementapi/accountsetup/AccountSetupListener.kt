// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.accountsetup

import com.google.android.managementapi.accountsetup.model.AccountSetupAttempt

/** Told of each change of a work account setup attempt. */
interface AccountSetupListener {
    fun onAccountSetupChanged(accountSetupAttempt: AccountSetupAttempt)
}
