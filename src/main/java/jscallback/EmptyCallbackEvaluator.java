package jscallback;

import java.util.Collections;
import java.util.List;

/**
 * Timeout evaluator that makes a timed-out callback run with no arguments. The list is shared and
 * immutable.
 */
public final class EmptyCallbackEvaluator implements CallbackArgumentEvaluator {
    @Override
    public final List evaluate() {
        return Collections.EMPTY_LIST;
    }
}
