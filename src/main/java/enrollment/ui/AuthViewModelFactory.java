/*
 * ViewModelProvider factory that builds AuthViewModel with the processor that the injector
 * supplied to this factory.
 */
package enrollment.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.inject.Inject;

import app.enrollment.auth.TallaZoAuthProcessor;

public class AuthViewModelFactory implements ViewModelProvider.Factory {

    private final TallaZoAuthProcessor authenticationProcessor;

    @Inject
    public AuthViewModelFactory(TallaZoAuthProcessor authenticationProcessor){
        this.authenticationProcessor = authenticationProcessor;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull final Class<T> modelClass) {
        // isAssignableFrom succeeds when an AuthViewModel can be assigned to the requested type,
        // so asking for AuthViewModel or ViewModel both work; any other class falls through to the
        // exception.
        if (modelClass.isAssignableFrom(AuthViewModel.class)) {
            return (T) new AuthViewModel(
                    authenticationProcessor
            );
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
