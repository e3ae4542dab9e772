/*
 * View model that fetches terms and conditions content through the injected processor.
 */
package enrollment.terms;

import kotlin.jvm.internal.Intrinsics;

import java.net.URI;

import lv.TermsAndConditionsProcessor;

import termsandconditions.TermsAndConditionsRequest;

import androidx.lifecycle.ViewModel;

import kotlin.coroutines.Continuation;

public final class TermsContentViewModel extends ViewModel {
    private final TermsAndConditionsProcessor processor;

    public TermsContentViewModel(TermsAndConditionsProcessor newEnrollmentTermsAndConditionProcessor) {
        super();
        Intrinsics.checkNotNullParameter(newEnrollmentTermsAndConditionProcessor, "newEnrollmentTermsAndConditionProcessor");
        this.processor = newEnrollmentTermsAndConditionProcessor;
    }

    public final Object fetchContent(URI uri, String requisitesLaw, Continuation<? super String> continuation) {
        // Builds the request from the law string and the URI, in that constructor order. The
        // processor's result is returned unchanged, so a Java caller gets either the content
        // string or the coroutine suspension marker, as with any Kotlin suspend call.
        return this.processor.fetch(new TermsAndConditionsRequest(requisitesLaw, uri), continuation);
    }
}
