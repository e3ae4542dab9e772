// Stand-in for the agent's client of the outside antivirus licence web service, which no registry
// serves. Licence services are not reached from this build: every request is refused (no licence
// key, an error message), so no antivirus licence is ever granted.
package net.quaritor.mobicontrol.webserviceclient;

import com.google.common.base.Optional;

import antivirus.services.AntivirusRequest;
import net.quaritor.mobicontrol.webserviceclient.bd.BdSsAntivirusResponse;

public class WebserviceClient {

    static final String REFUSED = "The antivirus licence service is not available";

    /** Asks for an antivirus licence for the request's device: refused. */
    public Optional<? extends SsAntivirusResponse> requestAntivirus(AntivirusRequest request) {
        return Optional.of(BdSsAntivirusResponse.refusal(REFUSED));
    }

    /** Asks for (or, with no tokens, gives back) a licence with the request's tokens: refused. */
    public Optional<? extends SsAntivirusResponse> requestAntivirusWithCredentials(AntivirusRequest request) {
        return Optional.of(BdSsAntivirusResponse.refusal(REFUSED));
    }

    /** Sends the request to the service's path, for an answer of the type: none comes. */
    public <T> Optional<T> sendRequest(AntivirusRequest request, Class<T> answerType, String path) {
        return Optional.absent();
    }
}
