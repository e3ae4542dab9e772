package app.lockdown

/**
 * A user signed in to the kiosk through an identity provider, as the server or the provider's
 * token describes it: the device it signed in on, the user's reference id and names, its groups
 * (reference id to group name) and the hash of the user's kiosk PIN with its algorithm and length
 * (empty and -1 when the user has no PIN yet).
 */
data class LockdownUserDetails2(
    val deviceId: Int,
    val rId: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val userName: String = "",
    val email: String = "",
    val groups: Map<String, String> = emptyMap(),
    val pinHash: String = "",
    val pinHashAlgorithm: String = "",
    val pinLength: Int = -1
)
