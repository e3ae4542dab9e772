package account;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Repository abstraction for requesting account creation.
 * Provides a coroutine flavored API with lifecycle binding and an observable state.
 */
public interface AccountCreationRepository {

    /**
     * Aliases of the AccountCreationStates codes, so Java callers can read them from the
     * interface. The codes run from 0 to 3.
     */
    int STATE_IDLE = AccountCreationRepository.AccountCreationStates.STATE_IDLE;
    int STATE_IN_PROGRESS = AccountCreationRepository.AccountCreationStates.STATE_IN_PROGRESS;
    int STATE_SUCCEEDED = AccountCreationRepository.AccountCreationStates.STATE_SUCCEEDED;
    int STATE_FAILED = AccountCreationRepository.AccountCreationStates.STATE_FAILED;

    /**
     * Stands in for a Kotlin companion object and points at the single holder instance.
     */
    AccountCreationRepository.AccountCreationStates Companion  = AccountCreationRepository.AccountCreationStates.INSTANCE;

    void bindToLifecycle(ComponentActivity activity,
                         Lifecycle lifecycle);

    /**
     * Requests creation of an account of the given type from the given Activity.
     * @param call [ComponentActivity] from which the flow should be started
     * @param accountType string type of the account to add
     * @return Unit
     */
    Object requestAccountCreation(ComponentActivity call,
                                  String accountType,
                                  Continuation<? super Unit> continuation);

    /**
     * Emits state codes as plain integers. The STATE_* constants define 0 to 3.
     */
    Flow<Integer> observeState();

    void reset();

    /**
     * Holder for the state codes. The private constructor limits it to the one INSTANCE.
     */
    final class AccountCreationStates {
        static final AccountCreationRepository.AccountCreationStates INSTANCE = new AccountCreationRepository.AccountCreationStates();
        public static final int STATE_IDLE = 0;
        public static final int STATE_IN_PROGRESS = 1;
        public static final int STATE_SUCCEEDED = 2;
        public static final int STATE_FAILED = 3;

        private AccountCreationStates() {
        }
    }
}
