/*
 * Follows the Kotlin coroutine calling convention: the EnrollmentResult goes to the continuation,
 * and the returned Object is either that result or the suspension marker.
 */
package enrollment.screen;

import enrollment11.EnrollmentResult;
import kotlin.coroutines.Continuation;

public interface EnrollmentResultProvider {
    Object resolveResult(String input, Continuation<? super EnrollmentResult> continuation);
}
