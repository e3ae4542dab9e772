// Stand-in: the antivirus licence web service's answer for the cloud antivirus engine, which no
// registry serves (fields as the agent sets them: Result with LicenseKey and CallBackSeconds).
// The stand-in service (WebserviceClient) only ever builds refusals with it.
package net.quaritor.mobicontrol.webserviceclient.bd;

import net.quaritor.mobicontrol.webserviceclient.SsAntivirusResponse;

public class BdSsAntivirusResponse implements SsAntivirusResponse {

    public Result Result;
    public String ErrorMessage;
    public boolean AuthenticationFailed;

    public static class Result {
        public String LicenseKey;
        public int CallBackSeconds;
    }

    /** A refusal carrying the reason. */
    public static BdSsAntivirusResponse refusal(String errorMessage) {
        BdSsAntivirusResponse response = new BdSsAntivirusResponse();
        response.ErrorMessage = errorMessage;
        return response;
    }

    @Override
    public String getLicense() {
        return Result == null || Result.LicenseKey == null ? "" : Result.LicenseKey;
    }

    @Override
    public String getErrorMessage() {
        return ErrorMessage == null ? "" : ErrorMessage;
    }

    @Override
    public int getCallBackSeconds() {
        return Result == null ? 0 : Result.CallBackSeconds;
    }

    @Override
    public boolean deviceCannotBeAuthenticated() {
        return AuthenticationFailed;
    }
}
