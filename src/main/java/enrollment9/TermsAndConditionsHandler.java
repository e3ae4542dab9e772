/*
 * Turns an enrollment failure that asks for terms and conditions into a ViewConfig. The JSON
 * additional info is bound with Gson, the URL and heading must be non-empty, and an optional
 * view-type string selects text or web display. Missing info, a null binding or an empty required
 * field raises GenericException before any ViewConfig is built.
 */
package enrollment9;

import app.auth2.ViewConfig;
import com.google.gson.Gson;
import errors2.GenericException;
import failures.EnrollmentFailure;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermsAndConditionsHandler implements ResponseHandler<ViewConfig> {
    private static final Logger log = LoggerFactory.getLogger(TermsAndConditionsHandler.class);
    /**
     * Compared without case against the view-type field; it is the only value that selects TEXT.
     */
    private static final String textViewConfig = "text";

    private static TermsAndConditionsResponse fetchTermsResponse(EnrollmentFailure errorCode) throws GenericException {
        JsonElement additionalInfo = errorCode.getEnrollmentErrorResponse().getAdditionalInfo();
        // Each exit without a response throws: one for absent info, one for a null binding.
        if (additionalInfo != null) {
            TermsAndConditionsResponse termsAndConditionsResponse = new Gson().fromJson(additionalInfo, TermsAndConditionsResponse.class);
            if (termsAndConditionsResponse != null) {
                // Only the URL and heading are checked; the view type may be absent.
                ResponseHandler.requireNonEmpty(TermsAndConditionsResponse.getUrl(termsAndConditionsResponse));
                ResponseHandler.requireNonEmpty(TermsAndConditionsResponse.getHeading(termsAndConditionsResponse));
                return termsAndConditionsResponse;
            }
            throw new GenericException();
        }
        throw new GenericException();
    }

    /**
     * Defaults to WEB. "text" or "TEXT" gives TEXT, while "html", "" or null give WEB, since
     * equalsIgnoreCase returns false for null.
     */
    private static ViewConfig.ViewConfigType toViewConfigType(String type) {
        ViewConfig.ViewConfigType viewConfigType = ViewConfig.ViewConfigType.WEB;
        if (textViewConfig.equalsIgnoreCase(type)) {
            return ViewConfig.ViewConfigType.TEXT;
        }
        return viewConfigType;
    }

    @Override
    public ViewConfig process(EnrollmentFailure errorCode) throws GenericException {
        TermsAndConditionsResponse fetchTermsResponse = fetchTermsResponse(errorCode);
        ViewConfig.ViewConfigType viewConfigType = toViewConfigType(TermsAndConditionsResponse.getViewConfigType(fetchTermsResponse));
        // Logs both the raw field and the chosen type, so a fallback to WEB shows in the log.
        log.debug("viewConfigType {} : {}", TermsAndConditionsResponse.getViewConfigType(fetchTermsResponse), viewConfigType);
        return new ViewConfig(TermsAndConditionsResponse.getUrl(fetchTermsResponse), TermsAndConditionsResponse.getHeading(fetchTermsResponse), viewConfigType);
    }

    /**
     * Gson binding target keyed by JSON names prefixed with TermsAndConditions; its accessors are
     * static and take the instance.
     */
    private static class TermsAndConditionsResponse {

        @SerializedName("TermsAndConditionsHeading")
        private String termsAndConditionsHeading;

        @SerializedName("TermsAndConditionsUrl")
        private String termsAndConditionsUrl;

        @SerializedName("TermsAndConditionsViewConfigType")
        private String termsAndConditionsViewConfigType;

        static String getUrl(TermsAndConditionsResponse originalResponse) {
            return originalResponse.termsAndConditionsUrl;
        }

        static String getViewConfigType(TermsAndConditionsResponse originalResponse) {
            return originalResponse.termsAndConditionsViewConfigType;
        }

        static String getHeading(TermsAndConditionsResponse originalResponse) {
            return originalResponse.termsAndConditionsHeading;
        }
    }
}
