/*
 * Builds view models for enrollment, passing the two injected processors into each view model it
 * creates. The only class it can build is AuthCodeReceiverViewModel.
 */
package app.enrollment.auth2;

import androidx.lifecycle.ViewModelProvider;

import com.google.inject.Inject;

import app.enrollment.auth.TallaZoAuthProcessor;
import app.enrollment3.TallaZoFlowProcessor;
import androidx.lifecycle.ViewModel;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final TallaZoAuthProcessor authProcessor;
    private final TallaZoFlowProcessor flowProcessor;

    @Inject
    public ViewModelFactory(TallaZoAuthProcessor authProcessor, TallaZoFlowProcessor flowProcessor) {
        this.authProcessor = authProcessor;
        this.flowProcessor = flowProcessor;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        // isAssignableFrom also matches supertypes. A request for AuthCodeReceiverViewModel, or
        // for ViewModel itself, gets a new AuthCodeReceiverViewModel; any other class throws
        // IllegalArgumentException.
        if (cls.isAssignableFrom(AuthCodeReceiverViewModel.class)) {
            // Each call creates a fresh view model, but every instance shares the same processor
            // objects.
            return (T) new AuthCodeReceiverViewModel(this.authProcessor, this.flowProcessor);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
