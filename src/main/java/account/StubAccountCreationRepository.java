/*
 * Stub AccountCreationRepository: bindToLifecycle and reset do nothing, requestAccountCreation
 * returns Unit at once without suspending, and observeState emits the single value 4 and then
 * completes.
 */
package account;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/**
 * Stub implementation that never creates an account.
 */
public final class StubAccountCreationRepository implements AccountCreationRepository {
    @Override
    public void bindToLifecycle(ComponentActivity activity, Lifecycle lifecycle) {
    }

    @Override
    public Object requestAccountCreation(ComponentActivity activity, String accountType, Continuation<? super Unit> continuation) {
        // Returning Unit rather than suspending means callers resume immediately.
        return Unit.INSTANCE;
    }

    @Override
    public Flow<Integer> observeState() {
        return FlowKt.flowOf(4);
    }

    @Override
    public void reset() {
    }
}
