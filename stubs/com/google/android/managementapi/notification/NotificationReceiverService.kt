// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
// Android Device Policy binds this service to hand it notifications; it is not installed here, so none come.
package com.google.android.managementapi.notification

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.managementapi.accountsetup.AccountSetupListener
import com.google.android.managementapi.environment.EnvironmentListener

/** The service that receives Android Device Policy's notifications and hands them to its listeners. */
abstract class NotificationReceiverService : Service() {
    override fun onCreate() {
        super.onCreate()
        setupInjection()
    }

    protected open fun setupInjection() {}

    open fun getAccountSetupListener(): AccountSetupListener? = null

    open fun getPrepareEnvironmentListener(): EnvironmentListener? = null

    override fun onBind(intent: Intent?): IBinder? = null
}
