/*
 * Wraps the parent trust manager's server check so that a rejected chain is reported before the
 * failure propagates. The exception is logged locally, then sent through CommMessageSender as an
 * error-level event-log notification tagged with the device id, and finally rethrown unchanged.
 * Only checkServerTrusted is overridden here.
 */
package trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import ds.message.LogLevel;

import net.quaritor.comm.CommMsg;
import net.quaritor.ssl.DelegatingTrustChecker;
import net.quaritor.ssl.DelegatingX509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.CommMessageSender;
import comm.messages.ConnectionListener;
import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import app.agent2.PhoneIdentifiers;

/**
 * HTTPS message failures reporting.
 */
public class ErrorLoggingTrustManager extends DelegatingX509TrustManager
{
	private static final Logger LOG = LoggerFactory.getLogger(ErrorLoggingTrustManager.class);
	private final PhoneIdentifiers deviceInfoProvider;
	private final CommMessageSender messageSender;
	
	public ErrorLoggingTrustManager(final DelegatingTrustChecker customTrustChecker, 
			final String providerName,
			final Set<ConnectionListener> connectionListeners,
			final PhoneIdentifiers deviceInfoProvider, 
			final CommMessageSender messageSender)
	{
		super(customTrustChecker, providerName, connectionListeners);
		this.deviceInfoProvider = deviceInfoProvider;
		this.messageSender = messageSender;
	}
	
	private void logError(final String message)
	{
		final CommMsg commMsg = new NotifyMessage(message, 
				deviceInfoProvider.getDeviceId(),
				LogEventType.DEVICE_ERROR, 
				NotifyType.EVENT_LOG, 
				LogLevel.ERROR.toInt());
		commMsg.setRequestFlag();
		messageSender.send(commMsg);
	}
	
	@Override
	public void checkServerTrusted(final X509Certificate[] chain, final String authType)
		throws CertificateException
	{
		try
		{
			super.checkServerTrusted(chain, authType);
		}
		catch (final CertificateException e)
		{
			LOG.warn("failed to checkServerTrusted", e);
			// The text sent is the exception's toString, so it carries the exception class name as
			// well as its message.
			logError(e.toString());
			// Rethrowing the same exception keeps the check failing; the report is only a side
			// effect.
			throw e;
		}
	}
}
