/*
 * Defines connection lifecycle callbacks whose default bodies only write a debug log line through
 * a shared SLF4J logger, so an implementor overrides just the events it acts on. The nested
 * LoggerHolder creates that logger once in its static initializer, and the Companion field exposes
 * its single instance.
 */
package comm.messages;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.accounts.DeploymentServer;

public interface ConnectionListener
{
    LoggerHolder Companion = LoggerHolder.INSTANCE;

	/**
	 * The exception is passed after the three placeholder arguments; SLF4J treats a trailing
	 * Throwable as the exception to print with its stack trace rather than as a placeholder value.
	 */
	default void onCertificateError(CertificateException e, X509Certificate[] chain, String authType, String hostName ) {
        LoggerHolder.getLogger ().debug( "Certificate error authType:{}, hostName:{}, chain: {}", authType, hostName, chain, e);
    }

	default void onDisconnected(Exception e) {
        LoggerHolder.getLogger ().debug( "Disconnected", e);
    }

	default void onConnecting(DeploymentServer server) {
        LoggerHolder.getLogger ().debug( "Connecting to {}", server);
    }

	default void onConnected(DeploymentServer server) {
        LoggerHolder.getLogger ().debug( "Connected to {}", server);
    }

	default void onReconnect() {
        LoggerHolder.getLogger ().debug( "Reconnect");
    }

    final static class LoggerHolder
    {
        static final LoggerHolder INSTANCE = new LoggerHolder();
        static private final Logger logger;

        public static final Logger getLogger () {
            return LoggerHolder.logger;
        }

        private LoggerHolder ()
        {
            super ();
        }

        static
        {
            logger = LoggerFactory.getLogger( ConnectionListener.class );
        }
    }

}
