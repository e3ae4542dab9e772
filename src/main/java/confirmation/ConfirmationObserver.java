/*
 * Adapts a Kotlin one-argument function into a LiveData Observer by calling the function with each
 * changed value. Equality and hash code come from the wrapped function, so two adapters around the
 * same function count as one observer wherever observers are compared with equals.
 */
package confirmation;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class ConfirmationObserver implements Observer, FunctionAdapter {
   private final Function1 function;

    ConfirmationObserver(Function1 function) {
        this.function = function;
    }

    @Override
    public final void onChanged(Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {

        // The other object must be both an Observer and a function adapter; its delegate is then
        // compared with this one's.
        if (other instanceof Observer && other instanceof FunctionAdapter) {
            return Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter) other).getFunctionDelegate());
        } else {
            return false;
        }

    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final int hashCode() {

        return this.getFunctionDelegate().hashCode();
    }
}
