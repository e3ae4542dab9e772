/*
 * Holds mutable intent fields, each optional or defaulted, and renders them as one readable string
 * through description.
 */
package net.quaritor.mobicontrol.appcontrol

import rc.IntentExtras

data class IntentData(
        var component: String? = null,
        var action: String? = null,
        var flags: Int = 0,
        var data: String? = null,
        var type: String? = null,
        var categories: Set<String> = emptySet(),
        var extras: IntentExtras? = null) {

    /**
     * Flags print in hex, so 268435456 becomes 0x10000000, and extras is appended after the
     * closing parenthesis.
     */
    val description: String
        get() = "(component=$component, action=$action, flags=0x${Integer.toHexString(flags)}, data=$data, " +
                "type=$type, categories=${categories.joinToString(", ", "[", "]")})" +
                "extras=$extras"
}
