package communication

/**
 * Operations for starting, stopping and querying the server connection. A Kotlin interface, as
 * its implementer ([DeviceCommunicationManager]) and its Kotlin callers read the two states as
 * properties; Java callers call isConnected() and isDisconnected().
 */
interface ConnectionController {

    fun setAutoConnect(autoConnect: Boolean)

    val isConnected: Boolean

    fun addListener(listener: CommunicationListener)

    fun requestDisconnect(): Boolean

    fun connect()

    val isDisconnected: Boolean

    fun disconnect()

    fun removeListener(listener: CommunicationListener)

    fun setSuspended(suspended: Boolean)
}
