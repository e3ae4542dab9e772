package enrollment.terms;

import app.collections.t_2;

import java.net.URI;

import lv.TermsAndConditionsProcessor;

import pv.TermsAndConditionsRequest;

import qh.e0_2;

import t3.w;

import wh.f_2;

import xh.b_2;

public final class AcceptTermsViewModel extends w {
    private final TermsAndConditionsProcessor processor;

    public AcceptTermsViewModel(TermsAndConditionsProcessor newEnrollmentTermsAndConditionProcessor) {
        super();
        t_2.f(newEnrollmentTermsAndConditionProcessor, "newEnrollmentTermsAndConditionProcessor");
        this.processor = newEnrollmentTermsAndConditionProcessor;
    }

    /**
     * This returns the processor's result unchanged only when it equals the b_2.g() value. Any
     * other result is replaced by e0_2.a, so the value from accept is never returned.
     */
    public final Object acceptTerms(URI uri, String requisitesLaw, f_2<? super e0_2> continuation) {
        Object result = this.processor.accept(new TermsAndConditionsRequest(requisitesLaw, uri), continuation);
        return result == b_2.g() ? (Object) result : e0_2.a;
    }
}
