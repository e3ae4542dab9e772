package subscription

/**
 * What a mux subscriber (another app sharing the agent's server connection) is told: the
 * connection's state and the server data of the types it subscribed to.
 */
interface MuxCallback {
    fun onConnecting()

    fun onConnected()

    fun onDisconnected()

    fun onDataReceived(data: ByteArray, offset: Int, length: Int)
}
