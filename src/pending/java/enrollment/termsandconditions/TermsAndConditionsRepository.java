package enrollment.termsandconditions;

import terms.TermsAndConditionsRequest;
import terms.TermsAndConditionsResult;

import wh.f_2;

/**
 * store is typed with Boolean results and load with TermsAndConditionsResult, per request.
 */
public interface TermsAndConditionsRepository {
    Object store(TermsAndConditionsRequest termsAndConditionsRequest, f_2<? super Boolean> continuation);

    Object load(TermsAndConditionsRequest termsAndConditionsRequest, f_2<? super TermsAndConditionsResult> continuation);
}
