// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.accountsetup.model

import android.content.ComponentName

class StartAccountSetupRequest private constructor(
    val enrollmentToken: String?,
    val notificationReceiverServiceComponentName: ComponentName?,
    val adminComponentName: ComponentName?
) {
    class Builder {
        private var token: String? = null
        private var receiver: ComponentName? = null
        private var admin: ComponentName? = null
        fun setEnrollmentToken(token: String): Builder = apply { this.token = token }
        fun setNotificationReceiverServiceComponentName(receiver: ComponentName): Builder = apply { this.receiver = receiver }
        fun setAdminComponentName(admin: ComponentName): Builder = apply { this.admin = admin }
        fun build(): StartAccountSetupRequest = StartAccountSetupRequest(token, receiver, admin)
    }

    companion object {
        @JvmStatic fun builder(): Builder = Builder()
    }
}
