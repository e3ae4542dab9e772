/*
 * Tests whether a host name from an enrollment model accepts a connection within 30 seconds.
 * isValidServer turns the address into a deployment server with port 0, asks openSocket for a TLS
 * or plain socket according to the connection settings, and connects it with the timeout. The
 * socket is closed on success and on failure, and I/O errors are logged and reported as an invalid
 * server.
 */
package enrollment2;

import app.accounts.ConnectionSettings2;
import app.accounts.DeploymentServer;

import com.google.inject.Inject;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tunnel.ProxyTlsSocketFactory;
import tunnel.WireIoException;

public class ServerReachabilityChecker {
    private static final int CONNECTION_TIMEOUT_MILLIS = 30000;
    private static final Logger log = LoggerFactory.getLogger(ServerReachabilityChecker.class);
    private final ProxyTlsSocketFactory socketFactory;
    private final ConnectionSettings2 connectionSettings;

    @Inject
    public ServerReachabilityChecker(ProxyTlsSocketFactory socketFactory, ConnectionSettings2 connectionSettings) {
        this.socketFactory = socketFactory;
        this.connectionSettings = connectionSettings;
    }

    /**
     * Both socket kinds get the pulse interval; only the TLS socket also receives the target
     * server.
     */
    private Socket openSocket(DeploymentServer deploymentServer) throws WireIoException {
        int pulseInterval = this.connectionSettings.getPulseInterval();
        if (this.connectionSettings.isTlsEnabled()) {
            return this.socketFactory.createSslSocket(deploymentServer, pulseInterval, true);
        }
        return this.socketFactory.createPlainSocket(pulseInterval);
    }

    /**
     * Returns false without any network attempt when the model holds no valid host name.
     * IOExceptions count as unreachable, while other throwables propagate after the socket is
     * closed.
     */
    public boolean isValidServer(EnrollmentModel enrollmentModel) {
        boolean isValid = false;
        if (enrollmentModel.isHostNameValid()) {
            String serverAddress = enrollmentModel.getEnrollmentId();
            DeploymentServer deploymentServer = DeploymentServer.fromAddress(serverAddress, 0, false);
            try {
                Socket socket = openSocket(deploymentServer);
                if (socket != null) {
                    try {
                        socket.connect(deploymentServer.toSocketAddress(), CONNECTION_TIMEOUT_MILLIS);
                        isValid = true;
                    } catch (Throwable connectError) {
                        try {
                            socket.close();
                        } catch (Throwable closeError) {
                            connectError.addSuppressed(closeError);
                        }
                        throw connectError;
                    }
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                log.debug("IOException can be ignored", ex);
            }
        }
        log.debug("server '{}' {} a valid deployment server", enrollmentModel.getEnrollmentId(), isValid ? "is" : "is not");
        return isValid;
    }
}
