// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.environment.model

class Environment(private val adpEnvironment: AndroidDevicePolicyEnvironment?) {
    fun hasAndroidDevicePolicyEnvironment(): Boolean = adpEnvironment != null

    val androidDevicePolicyEnvironment: AndroidDevicePolicyEnvironment
        get() = adpEnvironment ?: throw IllegalStateException("No Android Device Policy environment")

    class AndroidDevicePolicyEnvironment(val state: State, val version: Version) {
        enum class State { STATE_UNSPECIFIED, NOT_INSTALLED, INSTALLED, READY }
        enum class Version { VERSION_UNSPECIFIED, UP_TO_DATE, OUTDATED }
    }
}
