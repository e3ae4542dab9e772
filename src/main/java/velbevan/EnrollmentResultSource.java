package velbevan;

import kotlin.coroutines.Continuation;

import enrollment11.EnrollmentResult;

/**
 * fetchResult is a Kotlin suspend function seen from Java: it returns the result or a suspension
 * marker.
 */
public interface EnrollmentResultSource {
    /**
     * Fetches the enrollment result for the given url.
     * @param  fullTargetUrl full url
     * @return result of type EnrollmentResult.
     */
    public Object fetchResult(String fullTargetUrl, Continuation<? super EnrollmentResult> $completion);
}
