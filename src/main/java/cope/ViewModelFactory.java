/*
 * Supplies ViewModels to the androidx lifecycle machinery. It can build only
 * ProvisioningViewModel, and it hands each one the injected TokenManager.
 */
package cope;

import androidx.lifecycle.ViewModelProvider;

import com.google.inject.Inject;

import androidx.lifecycle.ViewModel;

import token.TokenManager;

public class ViewModelFactory implements ViewModelProvider.Factory {
    private final TokenManager viewModelDependency;

    @Inject
    ViewModelFactory(TokenManager viewModelDependency) {
        this.viewModelDependency = viewModelDependency;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Passes for ProvisioningViewModel or any of its supertypes, such as ViewModel itself;
        // every other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(ProvisioningViewModel.class)) {
            return (T) new ProvisioningViewModel(viewModelDependency);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
