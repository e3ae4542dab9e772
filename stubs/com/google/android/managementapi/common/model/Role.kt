// Stand-in for Google's Android Management API client library (AMAPI SDK), which no registry that this build uses serves.
package com.google.android.managementapi.common.model

class Role private constructor(val roleType: RoleType) {
    enum class RoleType { DEVICE_POLICY_CONTROLLER }

    class Builder {
        private var roleType: RoleType = RoleType.DEVICE_POLICY_CONTROLLER
        fun setRoleType(roleType: RoleType): Builder = apply { this.roleType = roleType }
        fun build(): Role = Role(roleType)
    }

    companion object {
        @JvmStatic fun builder(): Builder = Builder()
    }
}
