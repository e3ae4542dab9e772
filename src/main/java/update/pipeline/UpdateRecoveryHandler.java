/*
 * Declares the same continuation-style execute step as UpdateProcessor, plus shouldRetry, which
 * returns through its continuation whether a given throwable should be attempted again.
 */
package update.pipeline;

import app.auth2.EnrollmentException;

import enrollment.model.EnrollmentModel;

import fetch.error.FetchException;

import kotlin.coroutines.Continuation;

public interface UpdateRecoveryHandler {
    Object execute(EnrollmentException exception, EnrollmentModel.Builder builder, Continuation<? super EnrollmentModel.Builder> continuation) throws FetchException;

    Object shouldRetry(Throwable throwable, Continuation<? super Boolean> continuation);
}
