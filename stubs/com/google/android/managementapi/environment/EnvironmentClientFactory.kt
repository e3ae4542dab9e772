// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
// Without Google's Android Device Policy app no environment exists here, and none can be prepared.
package com.google.android.managementapi.environment

import android.content.ComponentName
import android.content.Context
import com.google.android.managementapi.environment.model.Environment
import com.google.android.managementapi.environment.model.GetEnvironmentRequest
import com.google.android.managementapi.environment.model.PrepareEnvironmentRequest

class EnvironmentClient internal constructor(private val context: Context) {
    suspend fun getEnvironment(request: GetEnvironmentRequest): Environment = Environment(null)

    suspend fun prepareEnvironment(request: PrepareEnvironmentRequest, notificationReceiver: ComponentName): Environment =
        throw IllegalStateException("Android Device Policy is not installed on this device")
}

object EnvironmentClientFactory {
    @JvmStatic fun create(context: Context): EnvironmentClient = EnvironmentClient(context)
}
