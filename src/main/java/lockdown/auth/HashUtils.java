/*
 * Hashes a string either with a HashAlgorithm value or with an algorithm given by name; both paths
 * delegate to DigestUtils through one helper. The helper catches any thrown failure, logs it at
 * debug level and returns null. The constructor is private, so all callers share the single static
 * instance.
 */
package lockdown.auth;

import app.util2.DigestUtils;
import app.util2.HashAlgorithm;

import kotlin.jvm.functions.Function0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Result;
import kotlin.ResultKt;

public final class HashUtils {

    public static final HashUtils instance = new HashUtils();

    private HashUtils() {
    }

    public String hashWithAlgorithm(String input, HashAlgorithm shaAlgorithm) {
        return runHashCatching(() -> DigestUtils.digestString(input, shaAlgorithm));
    }

    public String hashWithAlgorithmName(String input, String hashingAlgo) {
        return runHashCatching(() -> DigestUtils.digestStringWithAlgorithm(input, hashingAlgo));
    }

    // Runs the hashing block, logs a failure and returns null in that case
    private <T> T runHashCatching(java.util.concurrent.Callable<? extends T> block) {
        Object result;

        try {
            Result.Companion companion = Result.Companion;
            // Any Throwable from the block, errors included, is caught and wrapped as a Kotlin
            // Result failure instead of propagating.
            result = block.call();
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            result = kotlin.ResultKt.createFailure(throwable);
        }

        Throwable throwable = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (throwable != null)
        log.debug("Hash generation failed", throwable);

        // Callers must treat null as a failed hash; a successful digest is returned as produced.
        return (result instanceof Result.Failure) ? null : (T) result;
    }

    private static final Logger log = LoggerFactory.getLogger(HashUtils.class);
}
