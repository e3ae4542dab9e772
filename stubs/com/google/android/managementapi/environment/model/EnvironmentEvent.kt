// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.environment.model

/** One event of the environment's preparation (none happen here). */
class EnvironmentEvent
