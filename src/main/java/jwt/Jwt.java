package jwt;

import com.google.gson.Gson;

import exceptions.TokenException;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.io.encoding.Base64;

/**
 * A decoded JWT keeps the three encoded segments plus the parsed header and payload. Its getters
 * throw NullPointerException until a token has been parsed.
 */
public final class Jwt {
    private static final int HEADER_INDEX = 0;
    private static final int PAYLOAD_INDEX = 1;
    private static final int SIGNATURE_INDEX = 2;
    private static final int PARTS_COUNT = 3;

    private String[] parts;
    private JwtHeader header;
    public JwtPayload payload;

    // Initializer when the token supplied is a Jwt String
    private void parse(String token) throws TokenException {
        // trailing empty segments are dropped
        String[] tokenParts = token.split("\\.");
        parts = tokenParts;

        // Exactly three segments are required. A token with an empty signature such as "a.b."
        // splits into two and is rejected.
        if (tokenParts.length != PARTS_COUNT) {
            throw new TokenException("Token is invalid", null);
        }

        // Only IllegalArgumentException from decoding becomes a TokenException; a Gson parse
        // failure of the JSON is not caught here.
        try {
            Base64 base64Codec = Base64.Default.getUrlSafe().withPadding(Base64.PaddingOption.PRESENT_OPTIONAL);
            String headerJSON = new String(base64Codec.decode(parts[HEADER_INDEX], 0, parts[HEADER_INDEX].length()), StandardCharsets.UTF_8);
            String payloadJSON = new String(base64Codec.decode(parts[PAYLOAD_INDEX], 0, parts[PAYLOAD_INDEX].length()), StandardCharsets.UTF_8);

            Gson gson = new Gson();
            header = gson.fromJson(headerJSON, JwtHeader.class);
            setPayload(gson.fromJson(payloadJSON, JwtPayload.class));
        } catch (IllegalArgumentException e) {
            throw new TokenException("The input is not a valid base 64 encoded string.", e);
        }
    }

    // Get the value of the alg claim of the header
    public final String getAlgorithm() {
        return header.getAlgorithm();
    }

    public final String getAudience() {
        return getPayload().getAudience();
    }

    /**
     * Seconds since epoch, or null when the payload has no exp claim.
     */
    public final Long getExpiresAt() {
        return getPayload().getExpiresAt();
    }

    // Get the Header value from the jwt as the original encoded through base64
    public final String getHeaderEncoded() {
        // Returned exactly as received in the token, not re-encoded from the parsed header.
        return parts[HEADER_INDEX];
    }

    // Get the value of the jti claim of the payload
    public final String getJwtId() {
        return getPayload().getId();
    }

    // Get the value of the iat claim of the payload
    public final Long getIssuedAt() {
        return getPayload().getIssuedAt();
    }

    // Get the value of the iss claim of the payload
    public final String getIssuer() {
        return getPayload().getIssuer();
    }

    // Get the value of the nonce claim of the payload
    public final String getNonce() {
        return getPayload().getNonce();
    }

    // Get the value of the nbf claim of the payload
    public final Long getNotBefore() {
        return getPayload().getNotBefore();
    }

    // Get the Payload value from the Jwt as the original encoded through base64
    public final String getPayloadEncoded() {
        return parts[PAYLOAD_INDEX];
    }

    public final JwtPayload getPayload() {
        return payload;
    }

    public final String getSessionIndex() {
        return getPayload().getSessionIndex();
    }

    // Get the Signature value from the JWT as the original encoded through base64
    public final String getSignatureEncoded() {
        return parts[SIGNATURE_INDEX];
    }

    // Get the value of the typ claim of the header
    public final String getType() {
        return header.getType();
    }

    public final void setPayload(JwtPayload jwtPayload) {
        payload = jwtPayload;
    }

    public static final class JwtDecoder {
        private JwtDecoder() {
        }

        /**
         * Returns null instead of throwing when the token is malformed; the failure is only
         * logged.
         */
        public final Jwt decode(String encodedToken) {
            Jwt jwt = new Jwt();
            try {
                Jwt.initialize(jwt, encodedToken);
                Jwt.getLOGGER().debug("Jwt initialized successfully");
                return jwt;
            } catch (TokenException ex) {
                Jwt.getLOGGER().error("Can not initialized Jwt {}", ex.getMessage());
                return null;
            }
        }
    }

    /**
     * Parses rawJWT into the given instance, replacing its parts, header and payload.
     */
    public static final void initialize(Jwt jwt, String rawJWT) throws TokenException {
        jwt.parse(rawJWT);
    }

    public static final Logger getLOGGER() {
        return LOGGER;
    }

    public static final JwtDecoder DECODER = new JwtDecoder();
    private static final Logger LOGGER = LoggerFactory.getLogger(Jwt.class);
}
