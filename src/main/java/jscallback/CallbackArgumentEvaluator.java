package jscallback;

import java.util.List;

/**
 * Builds the arguments of a callback when it is invoked (the timed-out arguments are built only if
 * the timeout is reached).
 */
public interface CallbackArgumentEvaluator {
    List<? extends CallbackArgument> evaluate();
}
