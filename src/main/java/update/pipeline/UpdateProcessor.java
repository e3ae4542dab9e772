/*
 * Declares one suspendable step in Kotlin's continuation form: given an EnrollmentException and a
 * builder, it produces a builder or throws FetchException.
 */
package update.pipeline;

import app.auth2.EnrollmentException;

import enrollment.model.EnrollmentModel;

import fetch.error.FetchException;

import kotlin.coroutines.Continuation;

public interface UpdateProcessor {
    Object execute(EnrollmentException exception, EnrollmentModel.Builder builder, Continuation<? super EnrollmentModel.Builder> continuation) throws FetchException;
}
