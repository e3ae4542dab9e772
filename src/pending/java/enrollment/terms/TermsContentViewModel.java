package enrollment.terms;

import app.collections.t_2;

import java.net.URI;

import lv.TermsAndConditionsProcessor;

import pv.TermsAndConditionsRequest;

import t3.w;

import wh.f_2;

public final class TermsContentViewModel extends w {
    private final TermsAndConditionsProcessor processor;

    public TermsContentViewModel(TermsAndConditionsProcessor newEnrollmentTermsAndConditionProcessor) {
        super();
        t_2.f(newEnrollmentTermsAndConditionProcessor, "newEnrollmentTermsAndConditionProcessor");
        this.processor = newEnrollmentTermsAndConditionProcessor;
    }

    /**
     * The continuation is passed straight through, and the processor's return value goes back to
     * the caller unchanged.
     */
    public final Object fetchContent(URI uri, String requisitesLaw, f_2<? super String> continuation) {
        return this.processor.fetch(new TermsAndConditionsRequest(requisitesLaw, uri), continuation);
    }
}
