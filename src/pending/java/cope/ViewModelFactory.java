package cope;

import androidx.lifecycle.f0_2;

import com.google.inject.Inject;

import t3.w;

import token.TokenManager;

public class ViewModelFactory implements f0_2.c_2 {
    private final TokenManager viewModelDependency;

    @Inject
    ViewModelFactory(TokenManager viewModelDependency) {
        this.viewModelDependency = viewModelDependency;
    }

    @Override
    public <T extends w> T create(Class<T> modelClass) {
        // Any class ProvisioningViewModel can be assigned to gets a ProvisioningViewModel; every
        // other class throws.
        if (modelClass.isAssignableFrom(ProvisioningViewModel.class)) {
            return (T) new ProvisioningViewModel(viewModelDependency);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
