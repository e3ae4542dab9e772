// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.environment.model

import com.google.android.managementapi.common.model.Role

class GetEnvironmentRequest private constructor(val roles: List<Role>) {
    class Builder {
        private var roles: List<Role> = emptyList()
        fun setRoles(roles: List<Role>): Builder = apply { this.roles = roles }
        fun build(): GetEnvironmentRequest = GetEnvironmentRequest(roles)
    }

    companion object {
        @JvmStatic fun builder(): Builder = Builder()
    }
}
