/*
 * ViewModelProvider factory that builds EnrollmentViewModel with the injected EnrollmentProcessor,
 * which lets the view model take a constructor argument.
 */
package app.enrollment.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import enrollmentprocess.EnrollmentProcessor;

public class EnrollmentViewModelFactory implements ViewModelProvider.Factory {
    private final EnrollmentProcessor processor;

    @Inject
    EnrollmentViewModelFactory(EnrollmentProcessor processor) {
        this.processor = processor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts EnrollmentViewModel itself or a supertype such as ViewModel.
        // Any other requested class throws.
        if (modelClass.isAssignableFrom(EnrollmentViewModel.class)) {
            return (T) new EnrollmentViewModel(processor);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
