/*
 * Builds a fixed response locally, without any network call: a result holding a callback interval
 * and a license key string, wrapped in a present Optional.
 */
package antivirus.services;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;
import net.quaritor.mobicontrol.webserviceclient.bd.BdSsAntivirusResponse;

/**
 * Creates the default {@link SsAntivirusResponse}.
 */
public final class AntivirusResponses {
    /**
     * 60*60*10*60 = 2,160,000 seconds, which is 25 days.
     */
    private static final int CALLBACK_SECONDS = 60 * 60 * 10 * 60;

    private AntivirusResponses() {

    }

    public static Optional<SsAntivirusResponse> createDefaultResponse() {
        BdSsAntivirusResponse response = new BdSsAntivirusResponse();
        BdSsAntivirusResponse.Result result = new BdSsAntivirusResponse.Result();
        response.Result = result;
        result.CallBackSeconds = CALLBACK_SECONDS;
        result.LicenseKey = "YOUR_LICENSE_KEY";
        return Optional.<SsAntivirusResponse>of(response);
    }
}
