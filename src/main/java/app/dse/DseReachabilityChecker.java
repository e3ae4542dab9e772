/*
 * Probes whether the enrollment server answers: the id is rewritten for device family 4, fetched
 * once with GET, and counted reachable when a response with non-null headers returns. When the
 * model's URL is flagged valid, the body must also parse as a DseEnrollmentModel or the server
 * counts as unreachable. Request and URL errors are logged and give false, as does a missing
 * response.
 */
package app.dse;

import app.http.HttpClient;
import app.http.HttpClientException;
import app.http.HttpResponse;

import enrollment2.EnrollmentModel;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.download.HttpClientFactory;
import app.util2.ParseUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.common.kickoff.services.dse.DseEnrollmentModel;
import net.quaritor.ssl.TrustManagerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DseReachabilityChecker {
    private static final Logger LOG = LoggerFactory.getLogger(DseReachabilityChecker.class);

    private final HttpClientFactory httpClientFactory;

    @Inject
    public DseReachabilityChecker(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    /**
     * Unlike DseEnrollmentClient, this client gets no timeout set here.
     */
    protected HttpClient createRequest(URL serverUrl) {
        LOG.debug("Call");

        return httpClientFactory.createClientForUrl(serverUrl, TrustManagerStrategy.UNIFIED);
    }

    public boolean isServerReachable(EnrollmentModel enrollmentModel) {
        // Family 4 is fixed, so the EnrollInfo rewrite happens whenever the URL is flagged valid,
        // whatever the device's own subtype is.
        final EnrollmentModel dseEnrollModel = EnrollUrlHelper.withDeviceFamily(enrollmentModel, 4);

        try {
            URL serverUrl = new URL(dseEnrollModel.getEnrollmentId());
            Optional<HttpResponse> responseOptional = Optional.fromNullable(createRequest(serverUrl).get(serverUrl.getFile(), null));

            if (responseOptional.isPresent()) {
                // The JSON check applies only to URLs flagged valid; other addresses pass on
                // headers alone.
                if (enrollmentModel.isEnrollmentUrlValid()
                        && !ParseUtils.fromJson(DseEnrollmentModel.class, responseOptional.get().getBody()).isPresent()) {
                    LOG.debug("Server is not a v12+ DSE");
                    return false;
                }

                Map<String, List<String>> headers = responseOptional.get().getHeaders();
                if (headers != null) {
                    LOG.debug("headers: {}", headers.toString());
                    return true;
                }
            }
        } catch (HttpClientException | MalformedURLException e) {
            LOG.error("HTTP request exception", e);
        }

        LOG.error("cannot connect to http server: {}", dseEnrollModel.getEnrollmentId());
        return false;
    }
}
