/*
 * Supplies the lifecycle framework with TallaZoViewModel instances, each built around the single
 * injected TallaZoFlowProcessor.
 */
package app.provisioning.navigation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.enrollment3.TallaZoFlowProcessor;
import kotlin.jvm.internal.Intrinsics;

import com.google.inject.Inject;

public final class EnrollmentViewModelFactory implements ViewModelProvider.Factory {

    private final TallaZoFlowProcessor enrollmentProcessor;

    @Inject
    public EnrollmentViewModelFactory(final TallaZoFlowProcessor enrollmentProcessor) {
        Intrinsics.checkNotNullParameter(enrollmentProcessor, "enrollmentProcessor");
        this.enrollmentProcessor = enrollmentProcessor;
    }

    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom also accepts supertypes, so asking for ViewModel.class yields a
        // TallaZoViewModel, while any unrelated class, such as a sibling ViewModel subclass,
        // reaches the IllegalArgumentException.
        if (modelClass.isAssignableFrom(TallaZoViewModel.class)) {
            return (T) new TallaZoViewModel(enrollmentProcessor);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
