/*
 * Creates EnrollmentViewModel instances from the injected SslErrorHandler2 and CatalogSource.
 */
package melleria;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.catalog.provider.CatalogSource;

import com.google.inject.Inject;

import ssl.errors.SslErrorHandler2;

public class EnrollmentViewModelFactory implements ViewModelProvider.Factory {

    private final SslErrorHandler2 repository;
    private final CatalogSource settings;

    @Inject
    public EnrollmentViewModelFactory(SslErrorHandler2 repository, CatalogSource settings) {
        this.repository = repository;
        this.settings = settings;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts EnrollmentViewModel or any of its supertypes, such as ViewModel
        // itself. Each accepted call builds a new instance, and any other class throws
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(EnrollmentViewModel.class)) {
            return (T) new EnrollmentViewModel(repository, settings);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
