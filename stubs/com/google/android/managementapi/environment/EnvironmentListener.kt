// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.environment

import com.google.android.managementapi.environment.model.EnvironmentEvent

/** Told of the events of the environment's preparation. */
interface EnvironmentListener {
    fun onEnvironmentEvent(event: EnvironmentEvent)
}
