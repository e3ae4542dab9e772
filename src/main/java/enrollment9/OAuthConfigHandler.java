/*
 * Builds an OAuthConfig from the JSON additional info of an enrollment failure. The static parser
 * binds the JSON with Gson and requires all four values to be non-empty: authentication URL,
 * client id, scope and token URL. process then passes them straight to the OAuthConfig
 * constructor. Missing info, a null binding or any empty value ends in GenericException.
 */
package enrollment9;

import app.auth2.OAuthConfig;
import com.google.gson.Gson;
import errors2.GenericException;
import failures.EnrollmentFailure;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

public class OAuthConfigHandler implements ResponseHandler<OAuthConfig> {
    private static OAuthConfigResponse parseOAuthConfigResponse(EnrollmentFailure errorCode) throws GenericException {
        JsonElement additionalInfo = errorCode.getEnrollmentErrorResponse().getAdditionalInfo();
        // With no info element there is nothing to bind.
        if (additionalInfo == null) {
            throw new GenericException();
        }
        OAuthConfigResponse oAuthConfigResponse = new Gson().fromJson(additionalInfo, OAuthConfigResponse.class);
        if (oAuthConfigResponse != null) {
            // The checks run in this order and stop at the first empty value; for example a
            // response with only "AuthenticationUrl" set fails on the client id.
            ResponseHandler.requireNonEmpty(OAuthConfigResponse.getAuthenticationUrl(oAuthConfigResponse));
            ResponseHandler.requireNonEmpty(OAuthConfigResponse.getOAuthClientId(oAuthConfigResponse));
            ResponseHandler.requireNonEmpty(OAuthConfigResponse.getScope(oAuthConfigResponse));
            ResponseHandler.requireNonEmpty(OAuthConfigResponse.getTokenUrl(oAuthConfigResponse));
            return oAuthConfigResponse;
        }
        // Reached when Gson binds nothing, for example from a JSON null.
        throw new GenericException();
    }

    @Override
    public OAuthConfig process(EnrollmentFailure errorCode) throws GenericException {
        OAuthConfigResponse oAuthConfigResponse = parseOAuthConfigResponse(errorCode);
        // Argument order matters: authentication URL, client id, scope, token URL. Two swapped
        // strings would still compile.
        return new OAuthConfig(OAuthConfigResponse.getAuthenticationUrl(oAuthConfigResponse), OAuthConfigResponse.getOAuthClientId(oAuthConfigResponse), OAuthConfigResponse.getScope(oAuthConfigResponse), OAuthConfigResponse.getTokenUrl(oAuthConfigResponse));
    }

    /**
     * Gson binding target keyed by PascalCase JSON names; its static accessors read the fields
     * directly from the instance passed in.
     */
    private static class OAuthConfigResponse {

        @SerializedName("AuthenticationUrl")
        private String authenticationUrl;

        @SerializedName("OAuthClientId")
        private String oAuthClientId;

        @SerializedName("Scope")
        private String scope;

        @SerializedName("TokenUrl")
        private String tokenUrl;

        static String getOAuthClientId(OAuthConfigResponse originalResponse) {
            return originalResponse.oAuthClientId;
        }

        static String getAuthenticationUrl(OAuthConfigResponse originalResponse) {
            return originalResponse.authenticationUrl;
        }

        static String getTokenUrl(OAuthConfigResponse originalResponse) {
            return originalResponse.tokenUrl;
        }

        static String getScope(OAuthConfigResponse originalResponse) {
            return originalResponse.scope;
        }
    }
}
