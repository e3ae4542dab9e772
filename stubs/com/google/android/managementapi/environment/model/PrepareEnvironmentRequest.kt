// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.environment.model

import android.content.ComponentName
import com.google.android.managementapi.common.model.Role

class PrepareEnvironmentRequest private constructor(val roles: List<Role>, val admin: ComponentName?) {
    class Builder {
        private var roles: List<Role> = emptyList()
        private var admin: ComponentName? = null
        fun setRoles(roles: List<Role>): Builder = apply { this.roles = roles }
        fun setAdmin(admin: ComponentName): Builder = apply { this.admin = admin }
        fun build(): PrepareEnvironmentRequest = PrepareEnvironmentRequest(roles, admin)
    }

    companion object {
        @JvmStatic fun builder(): Builder = Builder()
    }
}
