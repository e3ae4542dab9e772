/*
 * JwtSigner produces a compact signed JWT. Builder collects header entries and claims into maps,
 * and sign() passes both to a JwtSigner, whose constructor serializes them to JSON right away.
 * signToken base64url-encodes both JSON strings without padding and signs the bytes
 * "header.payload" with SHA256withRSA. It then appends the encoded signature. The header JSON
 * holds only the entries given to withHeaders. ALGORITHM is used only to label a signing failure.
 */
package jwt;

import com.google.gson.Gson;

import exceptions.SignatureGenerationException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.MapsKt;
import kotlin.io.encoding.Base64;

public final class JwtSigner {

    private final Gson gson;
    private final String headerJson;
    private final String payloadJson;

    private static final String ALGORITHM = "RS256";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
    private static final byte DOT = (byte) '.';
    private static final int DEFAULT_LEEWAY = 1000;

    /**
     * Serializing here fixes the JSON, so later builder calls do not change this signer. Insertion
     * order in the maps sets the field order in the JSON.
     */
    private JwtSigner(Map<String, ? extends Object> headers, Map<String, ? extends Object> claims) {
        this.gson = new Gson();
        this.headerJson = gson.toJson(headers);
        this.payloadJson = gson.toJson(claims);
    }

    /**
     * The key must fit SHA256withRSA. A missing algorithm or an unusable key is rethrown unchecked
     * through sneakyThrow.
     */
    private byte[] rsaSign(PrivateKey privateKey, byte[] headerBytes, byte[] payloadBytes) throws SignatureGenerationException {
        try {
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(privateKey);
            signature.update(headerBytes);
            signature.update(DOT);
            signature.update(payloadBytes);
            // only a failure of sign() itself is wrapped
            try {
                return signature.sign();
            } catch (SignatureException exception) {
                throw new SignatureGenerationException(ALGORITHM, exception);
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException exception) {
            throw sneakyThrow(exception);
        }
    }

    // header.payload.signature
    private String signToken(PrivateKey privateKey) throws SignatureGenerationException {
        // With ABSENT padding, 5 input bytes (40 bits) encode to 7 characters instead of 8 with a
        // trailing '='.
        Base64 base64Codec = Base64.Default.getUrlSafe().withPadding(Base64.PaddingOption.ABSENT);
        String encodedHeader = base64Codec.encode(headerJson.getBytes(StandardCharsets.UTF_8), 0, headerJson.getBytes(StandardCharsets.UTF_8).length);
        String encodedPayload = base64Codec.encode(payloadJson.getBytes(StandardCharsets.UTF_8), 0, payloadJson.getBytes(StandardCharsets.UTF_8).length);
        // The signature covers the ASCII of the encoded segments joined by a dot, not the raw
        // JSON.
        byte[] signatureBytes = signBytes(privateKey, encodedHeader.getBytes(StandardCharsets.UTF_8), encodedPayload.getBytes(StandardCharsets.UTF_8));
        String encodedSignature = base64Codec.encode(signatureBytes, 0, signatureBytes.length);
        String format = "%s.%s.%s";
        Object[] segments = new Object[3];
        segments[0] = encodedHeader;
        segments[1] = encodedPayload;
        segments[2] = encodedSignature;
        // A header "h", payload "p" and signature "s" produce "h.p.s".
        return String.format(format, Arrays.copyOf(segments, segments.length));
    }
    private byte[] signBytes(PrivateKey privateKey, byte[] headerBytes, byte[] payloadBytes) throws SignatureGenerationException {
        return rsaSign(privateKey, headerBytes, payloadBytes);
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final Companion FACTORY = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public static final class Builder {

        private final Map<String, Object> claims = new LinkedHashMap<>();
        private Map<String, String> headers = new LinkedHashMap<>();
        private void addClaim(String name, Object value) {
            claims.put(name, value);
        }

        /**
         * A null key fails before any JSON is built, with an IllegalArgumentException that has no
         * message.
         */
        public final String sign(PrivateKey privateKey) throws IllegalArgumentException, SignatureGenerationException {
            if (privateKey == null) {
                JwtSigner.getLOGGER().debug("private key is null");
                throw new IllegalArgumentException();
            }
            return JwtSigner.sign(new JwtSigner(MapsKt.toMap(headers), claims), privateKey);
        }

        /**
         * Claims share one map keyed by name, so a second call, or withClaim("aud", ...), replaces
         * the earlier value.
         */
        public final void withAudience(String audience) {
            String AUDIENCE = "aud";
            addClaim(AUDIENCE, audience);
        }

        public final void withClaim(String name, String value) {
            addClaim(name, value);
        }

        /**
         * Integer division truncates milliseconds, so 1500 ms becomes 1. The claim is stored as a
         * Long number.
         */
        public final void withExpiresAt(Date expiresAt) {
            String EXPIRES_AT = "exp";
            addClaim(EXPIRES_AT, expiresAt.getTime() / 1000);
        }

        /**
         * Keys already present are overwritten, so the latest call wins for a repeated header
         * name.
         */
        public final void withHeaders(HashMap<String, String> headerClaims) {
            headers.putAll(headerClaims);
        }

        public final void withIssuedAt(Date issuedAt) {
            String ISSUED_AT = "iat";
            addClaim(ISSUED_AT, issuedAt.getTime() / 1000);
        }

        public final void withIssuer(String issuer) {
            String ISSUER = "iss";
            addClaim(ISSUER, issuer);
        }

        public final void withJwtId(String jwtId) {
            String JWT_ID = "jti";
            addClaim(JWT_ID, jwtId);
        }

        public final void withNotBefore(Date notBefore) {
            String NOT_BEFORE = "nbf";
            addClaim(NOT_BEFORE, notBefore.getTime() / 1000);
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(JwtSigner.class);

    public static final Logger getLOGGER() {
        return LOGGER;
    }

    /**
     * Exposes signing to Builder, which cannot call the private signToken directly.
     */
    public static final String sign(JwtSigner signer, PrivateKey privateKey) throws SignatureGenerationException {
        return signer.signToken(privateKey);
    }
}
