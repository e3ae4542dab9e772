package jscallback;

/**
 * A value that the host passes to a script's callback function.
 */
public interface CallbackArgument {
}
