package velbevan;

import kotlin.coroutines.Continuation;

/**
 * fetchResult is a Kotlin suspend function seen from Java: it returns the result or a suspension
 * marker.
 */
public interface MigrationResultSource {
    /**
     * Fetches the migration result for the given server url.
     * @return result of type MigrationResult.
     */
    public Object fetchResult(String serverUrl, Continuation<? super MigrationResult> $completion);
}
