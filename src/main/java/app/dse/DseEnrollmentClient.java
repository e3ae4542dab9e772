/*
 * Fetches a DSE enrollment description over HTTP: the model's enrollment id is used as a full URL,
 * requested with GET through a client built with the unified trust strategy and a 10-second
 * timeout, and the JSON body is parsed into a DseEnrollmentModel. A bad URL or a failed request
 * becomes an EnrollmentException; a TLS handshake failure also writes a trusted-channel failure
 * event to the audit sink and raises the narrower EnrollmentCauseException.
 */
package app.dse;

import app.http.HttpClient;
import app.http.HttpClientException;
import app.http.HttpResponse;

import enrollment2.EnrollmentCauseException;
import enrollment2.EnrollmentException;
import enrollment2.EnrollmentException2;
import enrollment2.EnrollmentModel;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.download.HttpClientFactory;
import app.util2.ParseUtils;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import net.quaritor.mobicontrol.common.kickoff.services.dse.DseEnrollmentModel;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DseEnrollmentClient {
    /**
     * Timeout in milliseconds, 10 s, set on every client createRequest builds.
     */
    public static final int TIMEOUT_MILLIS = 10000;
    private static final Logger LOG = LoggerFactory.getLogger(DseEnrollmentClient.class);

    private final HttpClientFactory httpClientFactory;
    private final AuditSink auditLog;

    @Inject
    public DseEnrollmentClient(HttpClientFactory httpClientFactory, AuditSink sink) {
        this.httpClientFactory = httpClientFactory;
        this.auditLog = sink;
    }

    /**
     * A new client is built per call, so nothing carries over between requests.
     */
    protected HttpClient createRequest(URL serverUrl) {
        LOG.debug("Call");
        HttpClient httpClient = httpClientFactory.createClientForUrl(serverUrl, TrustManagerStrategy.UNIFIED);
        httpClient.setTimeoutMillis(TIMEOUT_MILLIS);

        return httpClient;
    }

    public DseEnrollmentModel fetchEnrollmentModel(EnrollmentModel enrollmentModel) throws EnrollmentException {
        URL serverUrl = null;

        try {
            serverUrl = new URL(enrollmentModel.getEnrollmentId());

            // The client was created for serverUrl, and get receives only the file part, path plus
            // query, e.g. /mc/EnrollInfo/?deviceFamily=4.
            HttpResponse response = createRequest(serverUrl).get(serverUrl.getFile(), null);

            if (response == null) {
                throw new EnrollmentException2("There was no http response");
            }

            String httpBody = response.getBody();
            LOG.debug("http response body: {}", httpBody);

            Optional<DseEnrollmentModel> dseEnrollmentModelOptional = ParseUtils.fromJson(DseEnrollmentModel.class, httpBody);

            // An unparsable or empty body yields a blank model instead of an error, so callers
            // must inspect its fields, as enroll does with the server list.
            return dseEnrollmentModelOptional.isPresent()
                    ? dseEnrollmentModelOptional.get()
                    : new DseEnrollmentModel();
        } catch (MalformedURLException e) {
            throw new EnrollmentException("Failed to parse URL", e);
        } catch (HttpClientException e) {
            // serverUrl is already set here, since only calls after the URL constructor can raise
            // HttpClientException.
            if (e.getCause() instanceof SSLHandshakeException) {
                String serverName = serverUrl.getHost();
                auditLog.record(new AuditEvent(new Date(), AuditEventType.INITIATION_OR_TERMINATION_OF_TRUSTED_CHANNEL, AuditOutcome.FAILURE,
                        "Untrusted or invalid server (" + serverName + ") certificate: " + e.getCause().getMessage()));
                throw new EnrollmentCauseException("Untrusted or invalid server certificate", e);
            }
            throw new EnrollmentException("Failed to get enrollment information from DSE via HTTP", e);
        }
    }
}
