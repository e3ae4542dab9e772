package app.remote;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * One remote-control session with the server: it runs the server's session commands and takes the
 * raw remote-control buffers that arrive on the connection.
 */
public interface RemoteControlEngine {

    void start();

    /**
     * @param isForce true when the user declined the remote view
     */
    void stop(boolean isForce);

    boolean isRunning();

    /**
     * Runs one command of the session start with its parameters; the result code goes back to the
     * server.
     */
    int executeCommand(byte command, SerialBuffer parameters);

    void processBuffer(SerialBuffer buffer) throws IOException;
}
