// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.accountsetup.model

/** One work account setup attempt of Android Device Policy (none exist here). */
class AccountSetupAttempt
