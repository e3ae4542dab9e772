/*
 * Verifies a parsed Jwt through a fixed sequence. validate first registers the token's jti through
 * SsoAuthenticator, then requires the rs256 header algorithm, then checks the SHA256withRSA
 * signature over header.payload using the IdP public key, and finally runs each ClaimValidator in
 * order. A failed signature check is retried once after forcing a key reload. ClaimsBuilder
 * collects the validators: withAudience and withIssuer add their checks at once, while the leeway
 * setters only record seconds that build reads when it appends the time checks last. Every
 * rejection reaches the caller as an exception.
 */
package jwt;

import idpsso.IdpPublicKeyFetcher;
import idpsso.SsoAuthenticator;

import exceptions.AlgorithmMismatchException;
import exceptions.ClaimMismatchException;
import exceptions.ClaimValidationException;
import exceptions.JtiException;
import exceptions.JwtException;
import exceptions.MissingClaimException;
import exceptions.SignatureVerificationException;
import exceptions.TokenExpiredException;

import kotlin.io.encoding.Base64;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Json Web Token (JWT) verifier.
 *
 * Verifies a Jwt object instance by checking its JTI, its algorithm and its signature, and by
 * applying all the configured claim checks.
 * Use {@link ClaimsBuilder} to get an instance of this class.
 */
public final class JwtVerifier {
    /**
     * JCA name of the RSA signature with SHA-256, the scheme the JWT header value in
     * expectedAlgorithm refers to.
     */
    private static final String signatureAlgorithm = "SHA256withRSA";
    /**
     * Compared against the header alg after lower-casing with Locale.ROOT, so RS256, rs256 and
     * Rs256 are all accepted.
     */
    private static final String expectedAlgorithm = "rs256";
    private static final Logger logger = LoggerFactory.getLogger(JwtVerifier.class);

    /**
     * Builder to set and load the claim checks to be applied when validating an ID TOKEN.
     */
    public static final class ClaimsBuilder {
        /**
         * Validators in insertion order; checkClaims runs them in this order, so checks added
         * before build run ahead of the time checks that build appends.
         */
        private final List<ClaimValidator> checks = new ArrayList<>();
        /**
         * Leeway seconds keyed by "exp", "nbf" or "iat"; a later setter call for the same key
         * replaces the earlier value.
         */
        private final Map<String, Long> claimValues = new HashMap<>();
        /**
         * Not assigned in this class, so it stays 0 and a claim without a configured leeway is
         * compared with no leeway at all.
         */
        private long defaultClaimValue;
        /**
         * Not assigned in this class, so it stays false and addTimeChecks adds the iat check.
         */
        private boolean ignoreIssuedAt;
        private Calendar clock;

        /**
         * Wraps checkFn so that a claim RegisteredClaim reports as null throws
         * MissingClaimException before checkFn runs, letting checkFn assume the claim is present.
         */
        private void addClaimCheck(RegisteredClaim claimName, Function1<? super Jwt, Boolean> checkFn) {
            checks.add(createClaimCheck(claimName.getClaimName(), (jwt) -> {
                if (isClaimMissing(claimName, jwt)) {
                    throw new MissingClaimException(claimName.getClaimName());
                }
                return checkFn.invoke(jwt);
            }));
        }

        /**
         * Leeways are read here, once, at build time; a setter called after build does not change
         * that verifier.
         */
        private void addTimeChecks() {
            long expValue = getClaimOrDefault("exp");
            long nbfValue = getClaimOrDefault("nbf");
            long iatValue = getClaimOrDefault("iat");

            // An absent "nbf" claim is accepted. Any other absent or null time claim is passed as
            // 0, which checkTime treats as invalid. The token is then rejected with
            // ClaimMismatchException naming that claim.
            checks.add(createClaimCheck(ClaimNames.expirationClaim, (jwt) -> checkTime(jwt !=null && jwt.getExpiresAt() != null ? jwt.getExpiresAt() : 0, expValue, true)));
            // Example: nbf 1000, leeway 5. At now 996, 996 + 5 >= 1000 passes; at now 994 it
            // throws ClaimMismatchException.
            checks.add(createClaimCheck(ClaimNames.notBeforeClaim, (jwt) -> (jwt != null && jwt.getNotBefore() == null) || checkTime(jwt !=null && jwt.getNotBefore() != null ? jwt.getNotBefore() : 0, nbfValue, false)));

            // When this is skipped, iat is neither required nor checked against the clock.
            if (!ignoreIssuedAt) {
                // Checked with the same rule as nbf: an iat more than leeway seconds ahead of now
                // throws ClaimMismatchException with the "can't be used before" message.
                checks.add(createClaimCheck(ClaimNames.issuedAtClaim, (jwt) -> checkTime(jwt !=null && jwt.getIssuedAt() != null ? jwt.getIssuedAt() : 0, iatValue, false)));
            }
        }

        /**
         * A token counts as expired once now - leeway >= exp. Example: exp 1000, leeway 10: at now
         * 1009 it passes (999 < 1000), and at now 1010 it fails.
         */
        private boolean isNotExpired(Long expirationTime, long leeway, long now) {
            return expirationTime == null || now - leeway < expirationTime;
        }

        /**
         * Uses >=, so the nbf second itself counts as reached, unlike exp, where the exp second is
         * already expired with zero leeway.
         */
        private boolean isNotBeforeReached(Long notBeforeTime, long leeway, long now) {
            return notBeforeTime == null || now + leeway >= notBeforeTime;
        }

        /**
         * Zero is allowed and means an exact comparison against the current second.
         */
        private void checkLeeway(long leeway) {
            if (leeway < 0) {
                throw new IllegalArgumentException("Leeway value can't be negative.");
            }
        }

        /**
         * Sets an audience check for the new builder.
         *
         * @param audience the value of the audience to check.
         */

        public void withAudience(String audience) {
            // Single-string audience compared ignoring case; a mismatch throws here instead of
            // returning false, so the generic message from checkClaims is not used.
            addClaimCheck(RegisteredClaim.AUDIENCE, (jwt) -> {
                String aud = jwt.getAudience();
                boolean ignoreCase = true;
                if (aud == null || !StringsKt.equals(aud, audience, ignoreCase)) {
                    throw new ClaimMismatchException("The Claim 'aud' value doesn't match the required idpAudience.");
                }
                return true;
            });
        }

        /**
         * Sets an issuer check for the new builder.
         *
         * @param issuer the value of the issuer to check.
         */
        public void withIssuer(String issuer) throws ClaimMismatchException{
            // The comparison ignores case, and a null token issuer matches only when the
            // configured issuer is also null.
            addClaimCheck(RegisteredClaim.ISSUER, (jwt) -> {
                String i = jwt != null ? jwt.getIssuer() : null;
                boolean ignoreCase = true;
                if (!StringsKt.equals(issuer, i, ignoreCase)) {
                    throw new ClaimMismatchException("The Claim 'iss' value doesn't match the required issuer.");
                }
                return true;
            });
        }

        /**
         * Allows some seconds to pass before invalidating the "exp" claim.
         * Useful to allow some errors in the clock synchronization of distributed systems.
         *
         * @param seconds amount of leeway
         */
        public void withExpiresAt(long seconds) throws IllegalArgumentException {
            // The check runs before the put, so a rejected negative value leaves any earlier exp
            // leeway in place.
            this.checkLeeway(seconds);
            this.claimValues.put("exp", seconds);
        }

        /**
         * Allows some seconds to pass before invalidating the "iat" claim.
         * Useful to allow some errors in the clock synchronization of distributed systems.
         *
         * @param seconds amount of leeway
         */
        public void withIssuedAt(long seconds) throws IllegalArgumentException {
            this.checkLeeway(seconds);
            this.claimValues.put("iat", seconds);
        }

        /**
         * Allows some seconds to pass before invalidating the "nbf" claim.
         * Useful to allow some errors in the clock synchronization of distributed systems.
         *
         * @param seconds amount of leeway
         */
        public void withNotBefore(long seconds) throws IllegalArgumentException {
            this.checkLeeway(seconds);
            this.claimValues.put("nbf", seconds);
        }

        /**
         * Adds the time checks and creates a new {@link JwtVerifier} with all the configured claim checks.
         *
         * @return a new verifier.
         */
        public JwtVerifier build(Calendar clock) {
            // The time checks are appended to the same list that is handed to the verifier, so
            // they run after every check added earlier.
            this.clock = clock;
            this.addTimeChecks();
            return new JwtVerifier(checks);
        }

        /**
         * Example: if withExpiresAt(30) was called, "exp" yields 30; with no call, the result is
         * defaultClaimValue, which is 0.
         */
        private long getClaimOrDefault(String claimName) {
            Long customValue = claimValues.get(claimName);;
            return customValue != null ? customValue : defaultClaimValue;
        }
        private boolean isClaimMissing(RegisteredClaim claimName, Jwt jwt) {
            return claimName.getClaimValue(jwt) == null;
        }

        private ClaimValidator createClaimCheck(String description, Function1<Jwt, Boolean> checkFn) {
            return new ClaimCheck(description, checkFn);
        }
        /**
         * Returns false only for a claim value of 0, which checkClaims turns into a
         * ClaimMismatchException naming the claim; a time outside the window throws directly from
         * here.
         */
        private boolean checkTime(long claimValue, long leeway, boolean shouldBeAfter) {
            if (claimValue == 0) {
                return false;
            }
            long nowMillis = System.currentTimeMillis();
            // Integer division truncates to whole epoch seconds to match the claim units; for
            // example, 12345999 ms becomes 12345.
            long now = nowMillis /1000;
            // True selects the exp rule, under which now must still be before the claim; false
            // selects the nbf/iat rule, under which the claim must not be ahead of now.
            if (shouldBeAfter) {
                if(!isNotExpired(claimValue, leeway, now)) {
                    throw new TokenExpiredException(String.format("The Token has expired on %s.", claimValue));
                }
            } else if (!isNotBeforeReached(claimValue, leeway, now)) {
                throw new ClaimMismatchException(String.format("The Token can't be used before %s.", claimValue));
            }
            return true;
        }
        /**
         * Only bit 0 of mask matters: mask 1 or 3 uses Calendar.getInstance(), while mask 0 or 2
         * uses the supplied clock; marker is ignored.
         */
        public static JwtVerifier buildDefault(ClaimsBuilder claimsBuilder, Calendar clock, int mask, Object marker) {
            return claimsBuilder.build((mask & 1) != 0 ? Calendar.getInstance() : clock);
        }

        /**
         * Adapts a Kotlin Function1 to ClaimValidator; description is the claim name that
         * checkClaims puts into its mismatch message.
         */
        private static class ClaimCheck implements ClaimValidator {
            ClaimCheck(String description, Function1<Jwt, Boolean> check) {
                this.description = description;
                this.check = check;
            }
            final Function1<Jwt, Boolean> check;
            final String description;
            @Override
            public boolean isValid(Jwt jwt) {
                // An exception thrown by the check leaves isValid unchanged, so checkClaims stops
                // at the first failing check whether the check throws or returns false.
                return this.check.invoke(jwt);
            }
            @Override
            public String getDescription() {
                return description;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion companion = new JwtVerifier.Companion();

    private final List<ClaimValidator> expectedChecks;

    /**
     * Keeps the caller's list rather than a copy; the unchecked cast stores a List<? extends
     * ClaimValidator> under the narrower field type.
     */
    public JwtVerifier(List<? extends ClaimValidator> expectedChecks) {
        super();
        this.expectedChecks = (List<ClaimValidator>)expectedChecks;
    }

    /**
     * Returns false instead of throwing on InvalidKeyException or SignatureVerificationException,
     * which lets verifySignatureWithRetry try a reloaded key; a SignatureException from the
     * Signature calls still propagates.
     */
    private final boolean verifySignature(Signature signature, PublicKey publicKey, byte[] signingInput, byte[] signature1) throws SignatureException {
        boolean isSignatureValid=false;
        try {
            // initVerify must come before update and verify; it also resets the shared Signature
            // instance for this verification.
            signature.initVerify(publicKey);
            signature.update(signingInput);
            isSignatureValid = signature.verify(signature1);
        }
        catch(InvalidKeyException invalidKeyException){
            logger.error("Can not verify the Jwt {}", invalidKeyException.getMessage());
        }
        catch(SignatureVerificationException  sigError){
            logger.error("Can not verify the Jwt {}", sigError.getMessage());
        }
        return isSignatureValid;
    }

    private final void checkAlgorithm(Jwt jwt) throws AlgorithmMismatchException {
        String algorithm = jwt.getAlgorithm();
        String normalizedAlgorithm;
        if (algorithm != null){
            normalizedAlgorithm = algorithm.toLowerCase(Locale.ROOT);
        }else{
            normalizedAlgorithm=null;
        }
        // A null alg stays null after normalizing and never equals the constant, so a missing alg
        // is rejected as well.
        if (!expectedAlgorithm.equals(normalizedAlgorithm)) {
            String providedAlgorithm = jwt.getAlgorithm();
            logger.debug("{} is not valid algorithm", providedAlgorithm == null ? "null" : providedAlgorithm);
            throw new AlgorithmMismatchException("The provided Algorithm doesn't match the one defined in the Jwt's Header.");
        }
    }

    /**
     * Throws on the first validator that returns false; validators may instead throw their own
     * more specific exceptions, which pass through unchanged.
     */
    private final void checkClaims(Jwt jwt, List<? extends ClaimValidator> claimChecks) throws TokenExpiredException, ClaimValidationException  {
        for (ClaimValidator claimChecksObject:claimChecks)  {
            if (!claimChecksObject.isValid(jwt)) {
                String s = "The Claim " + claimChecksObject.getDescription() + " value doesn't match the required one.";
                logger.debug(s);
                throw new ClaimMismatchException(s);
            }
        }
    }

    /**
     * Returns the same Jwt on success. The jti is registered before the signature is checked, and
     * any Throwable, including NoSuchAlgorithmException or SignatureException, which are outside
     * JwtException, leaves here unchanged.
     */
    public final Jwt validate(Jwt jwt, SsoAuthenticator idpSsoHelper, IdpPublicKeyFetcher idpPublicKeyRetriever) throws JwtException {
        try {
            this.checkJti(idpSsoHelper, jwt);
            this.checkAlgorithm(jwt);
            this.verifySignatureWithRetry(jwt, idpPublicKeyRetriever, false);
            this.checkClaims(jwt, this.expectedChecks);
            return jwt;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any exception unchanged without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler requires no throws
        // clause, and the return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Recurses at most once: the first call uses getPublicKey(false), a mismatch repeats the work
     * with forceReload true, and a mismatch on that second call throws instead of retrying.
     */
    private final void verifySignatureWithRetry(Jwt jwt, IdpPublicKeyFetcher idpPublicKeyRetriever, boolean forceReload) throws SignatureVerificationException, NoSuchAlgorithmException, SignatureException {
        logger.debug("Verify signature function call tryAgain-> {}", Boolean.valueOf(forceReload));
        PublicKey publicKey = idpPublicKeyRetriever.getPublicKey(forceReload);
        // A missing key fails at once with no reload attempt, even on the first call.
        if(publicKey ==null){
            throw new SignatureVerificationException("Signature ERROR");
        }
        Signature instance = Signature.getInstance(signatureAlgorithm);
        Base64 base64 = Base64.Default.getUrlSafe();
        Base64.PaddingOption option = Base64.PaddingOption.PRESENT_OPTIONAL;
        String signatureEncoded = jwt.getSignatureEncoded();
        // Base64url decoding with padding optional accepts the signature segment with or without
        // trailing '='; an undecodable segment throws from decode and leaves validate unchanged.
        byte[] signatureOctets = base64.withPadding(option).decode(signatureEncoded, 0, signatureEncoded.length());
        // The signing input is the encoded header and payload joined by '.' exactly as they appear
        // in the token, and is then converted to UTF-8 bytes.
        String joinedPayload = jwt.getHeaderEncoded() + "." + jwt.getPayloadEncoded();
        Charset charsets = StandardCharsets.UTF_8;
        byte[] bytes = joinedPayload.getBytes(charsets);

        boolean verified = verifySignature(instance, publicKey, bytes, signatureOctets);
        if(!verified && !forceReload){
            verifySignatureWithRetry(jwt, idpPublicKeyRetriever, true);
            return;
        } else if(!verified){
            logger.debug("can not verify the signature");
            throw new SignatureVerificationException("Signature mismatch");
        }
    }
    /**
     * Passes the jti together with exp; any false result from storeJtiIfNew rejects the token with
     * JtiException before the algorithm or signature is examined.
     */
    private void checkJti(SsoAuthenticator ssoHelper, Jwt jwt) throws JtiException{
        if (ssoHelper.storeJtiIfNew(jwt.getJwtId(), jwt.getExpiresAt())) return;
        logger.debug("JTI is not valid");
        throw new JtiException( "JTI is not valid");
    }
}
