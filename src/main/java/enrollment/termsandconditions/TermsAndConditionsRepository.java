/*
 * A suspending repository for terms and conditions: each method takes a Continuation and returns
 * either its result or the suspension marker. store yields a Boolean and load yields a
 * TermsAndConditionsResult.
 */
package enrollment.termsandconditions;

import termsandconditions.TermsAndConditionsRequest;
import termsandconditions.TermsAndConditionsResult;

import kotlin.coroutines.Continuation;

public interface TermsAndConditionsRepository {
    Object store(TermsAndConditionsRequest termsAndConditionsRequest, Continuation<? super Boolean> continuation);

    Object load(TermsAndConditionsRequest termsAndConditionsRequest, Continuation<? super TermsAndConditionsResult> continuation);
}
