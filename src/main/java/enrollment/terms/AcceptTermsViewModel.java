package enrollment.terms;

import kotlin.jvm.internal.Intrinsics;

import java.net.URI;

import lv.TermsAndConditionsProcessor;

import termsandconditions.TermsAndConditionsRequest;

import kotlin.Unit;

import androidx.lifecycle.ViewModel;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class AcceptTermsViewModel extends ViewModel {
    private final TermsAndConditionsProcessor processor;

    public AcceptTermsViewModel(TermsAndConditionsProcessor newEnrollmentTermsAndConditionProcessor) {
        super();
        Intrinsics.checkNotNullParameter(newEnrollmentTermsAndConditionProcessor, "newEnrollmentTermsAndConditionProcessor");
        this.processor = newEnrollmentTermsAndConditionProcessor;
    }

    /**
     * This returns the processor's result unchanged only when it equals the IntrinsicsKt.getCOROUTINE_SUSPENDED() value. Any
     * other result is replaced by Unit.INSTANCE, so the value from accept is never returned.
     */
    public final Object acceptTerms(URI uri, String requisitesLaw, Continuation<? super Unit> continuation) {
        Object result = this.processor.accept(new TermsAndConditionsRequest(requisitesLaw, uri), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
