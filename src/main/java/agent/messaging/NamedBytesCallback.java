/*
 * Receives a block of bytes along with a name and another string.
 */
package agent.messaging;

public interface NamedBytesCallback {
    void onDataReceived(String name, String tapeQueueCanHandle, byte[] data);
}
