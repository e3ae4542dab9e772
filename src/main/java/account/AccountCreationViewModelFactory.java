/*
 * Creates BteAccountCreationViewModel instances for ViewModelProvider and hands each one the
 * injected AccountCreationRepository.
 */
package account;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

/**
 * Factory producing instances of {@link BteAccountCreationViewModel}.
 */
public final class AccountCreationViewModelFactory implements ViewModelProvider.Factory {
    private final AccountCreationRepository repository;

    @Inject
    public AccountCreationViewModelFactory(AccountCreationRepository accountCreationRepository) {
        this.repository = accountCreationRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts BteAccountCreationViewModel or any supertype of it, such as
        // ViewModel itself; any other class is rejected.
        if (!modelClass.isAssignableFrom(BteAccountCreationViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        // The unchecked cast holds because the check above guarantees that T is a supertype.
        return (T) new BteAccountCreationViewModel(repository);
    }
}
