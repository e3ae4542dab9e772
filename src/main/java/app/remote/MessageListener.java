package app.remote;

import app.serial.SerialBuffer;

/**
 * The remote-control engine's way back to the server: buffers it sends over the connection, and
 * the end of its session.
 */
public interface MessageListener {

    void sendBuffer(SerialBuffer buffer);

    void detach();
}
