/*
 * Builds a comm client that talks through a CommMuxServiceProxy instead of opening its own
 * connection. The init block creates the proxy with a callback stub. Incoming byte ranges from the
 * stub are wrapped in a SerialBuffer and sent to dispatchIncoming, and service lifecycle events
 * are passed to every ConnectionListener. connect gets the service and connectAsync releases it,
 * and both run inside runSynchronized like the callbacks. The same proxy is given to the injected
 * sender.
 */
package net.quaritor.comm

import android.content.Context
import app.serial.SerialBuffer
import comm.messages.ActionCallback
import comm.messages.CommMessageSenderAndroid
import comm.messages.ConnectionListener
import comm.messages.MessageHandler
import comm.messages.RawBufferHandler
import javax.inject.Inject
import javax.inject.Provider
import org.slf4j.LoggerFactory
import tunnel.ProxyTlsSocketFactory

/**
 * Comm client implementation for MobiControl Mux.
 * This class is serving as a proxy for application code to communicate with mobicontrol service.
 */
class MuxCommClient @Inject constructor(
    context: Context,
    handleTypes: ByteArray,
    commMessages: Map<Int, Provider<CommMsg>>,
    messageHandlers: Map<Int, MessageHandler<*>>,
    rawBufferHandler: RawBufferHandler, connectionHandlers: Set<ConnectionListener>,
    senderAndroid: CommMessageSenderAndroid,
    commConfig: CommConfig?,
    proxyTlsSocketFactory: ProxyTlsSocketFactory?,
    exceptionHandler: ActionCallback
) : WakeLockCommClient(context, commMessages, messageHandlers, rawBufferHandler, connectionHandlers, senderAndroid, commConfig, proxyTlsSocketFactory, exceptionHandler) {

    /**
     * The callback stub loops over this same set, which is also given to the superclass, on each
     * lifecycle event.
     */
    private val connectionHandlers2:Set<ConnectionListener> = connectionHandlers
    val serviceProxy: CommMuxServiceProxy

    /**
     * Falls back to the built-in action when commConfig is null or its startAction is null.
     */
    private val serviceAction:String = commConfig?.startAction ?: "net.quaritor.comm.START_SERVICE"

     init {
         this.serviceProxy = CommMuxServiceProxy(context, handleTypes, serviceAction, object : CommMuxCallback.CommMuxCallbackStub() {

             override fun onDataReceived(data:ByteArray?,  offset:Int,  length: Int) {
                 // Null data is logged and dropped, so nothing is dispatched for that call.
                 if (data == null) {
                     LOGGER.warn("received null data");
                     return;
                 }

                 // The third argument is an end position, not a length: offset 4 and length 10
                 // pass 14.
                 dispatchIncoming(SerialBuffer.FACTORY.wrap(data, offset, offset + length));
             }

             override fun onConnected() {
                 runSynchronized{
                     for (connectionHandler in connectionHandlers2) {
                         // Each listener gets its own try/catch, so one that throws is logged and
                         // the rest are still notified.
                         try {
                             connectionHandler.onConnected(null);
                         } catch (e:Exception) {
                             LOGGER.error("Failed to call onConnected callback method",e);
                         }
                     }
                 }
            }

             override fun onDisconnected() {
                 runSynchronized {
                 for (connectionHandler in connectionHandlers2) {
                     try {
                         connectionHandler.onDisconnected(null);
                     } catch (e:Exception) {
                         LOGGER.error("Failed to call onDisconnected callback method",e);
                     }

                 }
                 }
            }

             // Service start is reported as onConnecting, not onConnected. All three events pass
             // null to the listeners.
             override fun onServiceStarted() {
                 runSynchronized{
                     for (connectionHandler in connectionHandlers2) {
                         try {
                             connectionHandler.onConnecting(null);
                         } catch (e:Exception) {
                             LOGGER.error("Failed to call onConnecting callback method",e);
                         }
                     }
                 }
            }
        })
        // Runs after serviceProxy is assigned, so the sender never sees it uninitialised.
        senderAndroid.serviceProxy = this.serviceProxy
    }

    override fun connectAsync() {
        runSynchronized{
            try{
                // Exceptions from release are logged and not rethrown, so callers of connectAsync
                // never see them.
                serviceProxy.releaseService();
            }catch (e:Exception){
                LOGGER.error("error when release service ",e);
            }
        }
    }

    override fun connect() {
        runSynchronized{
            LOGGER.info("connect through Mobicontrol Mux");
            serviceProxy.getService();
        }
    }

    companion object{
        private val LOGGER = LoggerFactory.getLogger(MuxCommClient::class.java);
    }
}
