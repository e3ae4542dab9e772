package idpsso;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SsoServerSocketProvider {
    private static final int PRIMARY_PORT = 44367;
    private static final int FALLBACK_PORT = 58167;
    /**
     * Requested length of the pending-connection queue; with 1, further attempts may be refused
     * while one connection waits to be accepted.
     */
    private static final int BACKLOG = 1;
    private static final InetAddress LOOPBACK;
    public static final Companion COMPANION = new Companion();
    private static final Logger LOG;

    static {
        try {
            // An IP literal, so getByName parses it without a name lookup; the checked exception
            // still has to be caught for the static final field to be assigned.
            LOOPBACK = InetAddress.getByName("127.0.0.1");
        } catch (UnknownHostException e) {
            throw new ExceptionInInitializerError(e);
        }
        LOG = LoggerFactory.getLogger(SsoServerSocketProvider.class);
    }

    public SsoServerSocketProvider() {
        super();
    }

    // Tries the primary port first and falls back to the second one if it is unavailable
    public final ServerSocket getSocket() {
        ServerSocket socket = newSocket(PRIMARY_PORT);
        if (socket == null) {
            LOG.debug("Port {} busy. Trying on port {}", PRIMARY_PORT, FALLBACK_PORT);
            // Null here means both ports failed, and callers receive that null directly.
            return newSocket(FALLBACK_PORT);
        }
        return socket;
    }

    private ServerSocket newSocket(int port) {
        try {
            LOG.debug("Try creating socket on port {}", port);
            return new ServerSocket(port, BACKLOG, LOOPBACK);
        } catch (IOException e) {
            logError("Got IO exception while starting server {}", e.getMessage());
        } catch (SecurityException e) {
            logError("Got Security exception while starting server {}", e.getMessage());
        } catch (IllegalArgumentException e) {
            logError("Got Illegal Argument exception while starting server {}", e.getMessage());
        }
        return null;
    }

    private void logError(String message, String... args) {
        // The cast selects the single-argument overload, so the whole varargs array fills the one
        // {} placeholder in each message.
        LOG.error(message, (Object) args);
    }

    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
