package subscription

import net.quaritor.comm.CommMuxCallback

/**
 * Passes the mux events to the subscribing app through its binder callback; the start of a
 * connection attempt is its service-started event.
 */
class CallbackSubscriber(private val callback: CommMuxCallback) : MuxCallback {
    override fun onConnecting() = callback.onServiceStarted()

    override fun onConnected() = callback.onConnected()

    override fun onDisconnected() = callback.onDisconnected()

    override fun onDataReceived(data: ByteArray, offset: Int, length: Int) =
        callback.onDataReceived(data, offset, length)
}
