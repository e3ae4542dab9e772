package net.quaritor.comm;

import app.serial.SerialBuffer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A stand-in for the deployment server, the outside server that the agent enrols with and keeps a
 * connection to; the tests run it on this machine, and nothing in the agent calls it. It listens on
 * the loopback address (a free port, given to the agent through its settings) for one agent
 * connection and speaks the comm protocol as the agent's own classes write and read it: each frame
 * starts with its length as a four-byte big-endian int, and is one stored {@link CommMsg}.
 */
public final class DeploymentServerPeer implements Closeable {

    private static final int READ_TIMEOUT_MS = 20_000;

    private final ServerSocket serverSocket;

    private Socket agent;

    public DeploymentServerPeer() throws IOException {
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        serverSocket.setSoTimeout(READ_TIMEOUT_MS);
    }

    /**
     * The address the agent is pointed at, "127.0.0.1:port".
     */
    public String address() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    /**
     * Waits for the agent to connect.
     */
    public void accept() throws IOException {
        agent = serverSocket.accept();
        agent.setSoTimeout(READ_TIMEOUT_MS);
    }

    /**
     * Sends one message to the agent, stored with the agent's current comm version.
     */
    public void send(final CommMsg message) throws IOException {
        final SerialBuffer buffer = new SerialBuffer();
        if (!message.store(buffer)) {
            throw new IOException("cannot store " + message);
        }
        sendFrame(buffer.getData(), buffer.getLimit());
    }

    public void sendFrame(final byte[] data, final int length) throws IOException {
        final OutputStream out = agent.getOutputStream();
        out.write(data, 0, length);
        out.flush();
    }

    /**
     * The next frame the agent sends, positioned at its start.
     */
    public SerialBuffer receiveFrame() throws IOException {
        final DataInputStream in = new DataInputStream(agent.getInputStream());
        final int size = in.readInt();
        final byte[] frame = new byte[size];
        frame[0] = (byte) (size >>> 24);
        frame[1] = (byte) (size >>> 16);
        frame[2] = (byte) (size >>> 8);
        frame[3] = (byte) size;
        in.readFully(frame, 4, size - 4);
        return new SerialBuffer(frame, 0, size);
    }

    /**
     * The header of the next frame the agent sends whose message type is {@code type}; frames of
     * other types are skipped.
     */
    public CommMuxPassthroughMsg receiveHeader(final int type) throws IOException {
        final long deadline = System.currentTimeMillis() + READ_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            final CommMuxPassthroughMsg header = new CommMuxPassthroughMsg();
            if (!header.readBody(receiveFrame())) {
                throw new IOException("not a comm message");
            }
            if (header.getMsgType() == type) {
                return header;
            }
        }
        throw new SocketTimeoutException("no message of type " + type);
    }

    /**
     * The next frame the agent sends whose message type is {@code type}, read as {@code message};
     * frames of other types (device info, notifications) are skipped.
     */
    public <T extends CommMsg> T receive(final int type, final T message) throws IOException {
        final long deadline = System.currentTimeMillis() + READ_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            final SerialBuffer frame = receiveFrame();
            final CommMuxPassthroughMsg header = new CommMuxPassthroughMsg();
            if (!header.readBody(frame)) {
                throw new IOException("not a comm message");
            }
            frame.rewind();
            if (header.getMsgType() == type) {
                if (!message.deserialize(frame, comm.messages.SignatureVerifier.DEFAULT)) {
                    throw new IOException("cannot read " + message);
                }
                return message;
            }
        }
        throw new SocketTimeoutException("no message of type " + type);
    }

    @Override
    public void close() throws IOException {
        if (agent != null) {
            agent.close();
        }
        serverSocket.close();
    }
}
