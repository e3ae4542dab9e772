/*
 * Creates the two terms view models and hands each the same injected TermsAndConditionsProcessor.
 */
package enrollment.terms;

import androidx.lifecycle.ViewModelProvider;

import com.google.inject.Inject;

import lv.TermsAndConditionsProcessor;

import androidx.lifecycle.ViewModel;

public class TermsViewModelFactory implements ViewModelProvider.Factory {

    private final TermsAndConditionsProcessor processor;

    @Inject
    public TermsViewModelFactory(TermsAndConditionsProcessor processor) {
        this.processor = processor;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        // isAssignableFrom tests whether the requested class is the view model itself or one of
        // its supertypes. A request for plain ViewModel therefore returns a TermsContentViewModel,
        // because that branch is checked first. Any unrelated class throws.
        if (modelClass.isAssignableFrom(TermsContentViewModel.class)) {
            return (T) new TermsContentViewModel(processor);
        } else if (modelClass.isAssignableFrom(AcceptTermsViewModel.class)) {
            return (T) new AcceptTermsViewModel(processor);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
