package lockdown.auth;

import android.util.Base64;

import app.lockdown.ErrorBody;
import app.lockdown.LockdownNfcValidateResponse;
import app.lockdown.LockdownUserDetails2;

import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import com.google.gson.JsonSyntaxException;

/**
 * Turns auth server JSON into response objects. The public parse methods catch exceptions and
 * return empty or fallback objects instead of throwing. extractAccessToken is the exception and
 * can throw.
 */
public final class AuthResponseParser {

    /**
     * Parses API error JSON and returns a [LockdownNfcValidateResponse] with ErrorBody.
     * Expected structure:
     * {
     *   "ResponseException": {
     *     "ReferenceErrorCode": 101,
     *     "RemainingAttempt": 2,
     *     "PinLength": 4
     *   }
     * }
     */
    public LockdownNfcValidateResponse parseErrorResponse(int deviceId, String responseBody) {
        try {
            if (responseBody == null || responseBody.length() == 0)
                return emptyResult(deviceId);
            var response = com.google.gson.JsonParser.parseString(responseBody).getAsJsonObject();
            var exception = response.getAsJsonObject(RESPONSE_EXCEPTION_KEY);
            assert exception != null;
            int referenceErrorCode = getIntOrDefault(exception, "ReferenceErrorCode", -1);
            int remainingAttempts = getIntOrDefault(exception, "RemainingAttempt", -1);
            int pinLength = getIntOrDefault(exception, "PinLength", -1);

            ErrorBody errorBody = new ErrorBody(referenceErrorCode, remainingAttempts, pinLength);

            return new LockdownNfcValidateResponse(deviceId, null, errorBody);
        } catch (Exception t) {
            log.error("Exception while parsing error response: ", t);
            return emptyResult(deviceId);
        }
    }

    /**
     * Parses success JSON and returns a [LockdownNfcValidateResponse] with LockdownUserDetails.
     * Expected structure:
     * {
     *   "Result": {
     *     "GroupInfo": "...",
     *     ...other fields...
     *   }
     * }
     */
    public LockdownNfcValidateResponse parseUserDetailsResponse(int deviceId, String responseBody) {
        try {
            LockdownUserDetails2 userDetails;
            final var result = com.google.gson.JsonParser.parseString(responseBody)
                    .getAsJsonObject()
                    .getAsJsonObject(RESULT_KEY);
            assert result != null;
            userDetails = parseUserDetails(deviceId, result);
            return new LockdownNfcValidateResponse(deviceId, userDetails, null);
        } catch (Exception t) {
            log.error("Exception while parsing user details: ", t);
            return emptyResult(deviceId);
        }
    }

    /**
     * Parses the token response JSON, decodes the payload of its access token
     * and returns the user details read from that payload.
     */
    public LockdownUserDetails2 parseTokenResponse(int deviceId,
                                                   String tokenResponseJson) {
        try {
            final var response = com.google.gson.JsonParser.parseString(tokenResponseJson).getAsJsonObject();
            assert response != null;
            final var jwtPayload = decodeJwtPayload(getStringOrDefault(response, ACCESS_TOKEN_KEY, ""));

            if (jwtPayload != null)
                return parseUserDetails(deviceId, jwtPayload);
        } catch (Exception t) {
            log.error("Exception while parsing user details: ", t);
        }
        return fallbackResult(deviceId);
    }

    /**
     * GroupInfo holds JSON text inside a string, so it is parsed a second time. Groups go into a
     * map keyed by ReferenceId with Name as the value. Groups missing either field are skipped.
     */
    private LockdownUserDetails2 parseUserDetails(int deviceId, com.google.gson.JsonObject model) {
        var xmlStructureHashInfo = new LinkedHashMap<String, String>();
        var groupArrayResult = getStringOrDefault(model, "GroupInfo", "");

        if (groupArrayResult.length() > 0) {
            try {
                var groups = com.google.gson.JsonParser.parseString(groupArrayResult).getAsJsonArray();
                // If a ReferenceId repeats, the later Name replaces the earlier one but keeps the
                // first insertion position. A failure partway through keeps the groups added
                // before it, and the user fields are still read.
                if (groups != null && groups.size() > 0) {
                    int count = groups.size();
                    for (int i = 0; i < count; i++) {
                        var group = groups.get(i).getAsJsonObject();
                        assert group != null;
                        var name = getStringOrDefault(group, "Name", "");
                        var referenceId = getStringOrDefault(group, "ReferenceId", "");
                        if (name.length() > 0 && referenceId.length() > 0)
                            xmlStructureHashInfo.put(referenceId, name);
                    }
                }
            } catch (JsonSyntaxException | IllegalStateException t) {
                log.error("Exception while parsing user group details: ", t);
            }
        }

        // "Email" takes priority. The lowercase "email" key is read only when "Email" is absent or
        // empty.
        var email = getStringOrDefault(model, "Email", "");

        if (email.length() == 0)
            email = getStringOrDefault(model, "email", "");

        return new LockdownUserDetails2(deviceId,
            getStringOrDefault(model, "UserRId", ""),
            getStringOrDefault(model, "FirstName", ""),
            getStringOrDefault(model, "LastName", ""),
            getStringOrDefault(model, "UserName", ""),
            email, xmlStructureHashInfo,
            getStringOrDefault(model, "PinHash", ""),
            getStringOrDefault(model, "HashAlgo", ""),
            getIntOrDefault(model, "PinLength", -1));
    }

    /**
     * Decodes the JWT payload (second part) of a given JWT token.
     *
     * @param token The JWT token string.
     * @return The decoded payload as a com.google.gson.JsonObject, or null if the token is malformed or decoding fails.
     */
    private com.google.gson.JsonObject decodeJwtPayload(String token) {
        try {
            List<String> parts = StringsKt.split(token, new String[]{"."}, false, 0);

            if (parts.size() != 3) {
                return null;
            }

            // JWT segments are base64url-encoded without '=' padding, hence the URL_SAFE and
            // NO_PADDING flags.
            byte[] decodedBytes = Base64.decode(parts.get(1), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            String decodedJson = new String(decodedBytes, Charsets.UTF_8);
            return com.google.gson.JsonParser.parseString(decodedJson).getAsJsonObject();

        } catch (Exception e) {
            log.error("Exception while decoding JWT: ", e);
            return null;
        }
    }

    /**
     * An absent key gives defaultValue, and so does a value for which x() holds.
     */
    private int getIntOrDefault(com.google.gson.JsonObject obj, String key, int defaultValue) {
        var value = obj.get(key);

        return value == null || value.isJsonNull() ? defaultValue : value.getAsInt();
    }

    private String getStringOrDefault(com.google.gson.JsonObject obj, String key, String defaultValue) {
        var value = obj.get(key);

        return value == null || value.isJsonNull() ? defaultValue : value.getAsString();
    }

    /**
     * Returns an empty response when the response is empty or parsing fails.
     * Indicates a failed attempt with no user data or error metadata.
     *
     * @param deviceId Unique identifier of the device
     * @return [LockdownNfcValidateResponse] with null user details and error body
     */
    public LockdownNfcValidateResponse emptyResult(int deviceId) {
        return new LockdownNfcValidateResponse(deviceId, null, null);
    }

    /**
     * Returns empty user details, used when the token payload cannot be decoded or parsed.
     *
     * @param deviceId The unique identifier of the device for which the parsing was performed.
     * @return [LockdownUserDetails2] with empty user fields and no groups.
     */
    public LockdownUserDetails2 fallbackResult(int deviceId) {
        return new LockdownUserDetails2(deviceId,
            "", "", "", "", "", new LinkedHashMap<>(),
            null,
            null, 0);
    }

    /**
     * Extracts the access token from a JSON-formatted token response.
     *
     * @param tokenResponseJson The full JSON response string returned by the token endpoint.
     * @return The access token as a string if present; otherwise, an empty string.
     */
    public String extractAccessToken(String tokenResponseJson) {
        var response = com.google.gson.JsonParser.parseString(tokenResponseJson).getAsJsonObject();
        assert response != null;
        return getStringOrDefault(response, ACCESS_TOKEN_KEY, "");
    }

    private static final String RESPONSE_EXCEPTION_KEY = "ResponseException";
    private static final String RESULT_KEY = "Result";
    private static final String ACCESS_TOKEN_KEY = "access_token";

    private static final Logger log = LoggerFactory.getLogger(AuthResponseParser.class);
}
