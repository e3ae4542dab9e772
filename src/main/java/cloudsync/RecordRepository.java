/*
 * Fetches and saves EnrollmentTarget records by id as Kotlin suspending calls; each Continuation
 * receives the resulting EnrollmentTarget.
 */
package cloudsync;

import enrollment11.EnrollmentTarget;

import kotlin.coroutines.Continuation;

public interface RecordRepository {
    Object fetchRecord(String recordId, Continuation<? super EnrollmentTarget> continuation);

    Object saveRecord(String recordId, Continuation<? super EnrollmentTarget> continuation);
}
