package app.provisioning.step;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * <p>Single provisioning step</p>
 */
public interface ProvisioningStep {
    /**
     * Reports a failure of the step
     * @param message - additional information
     */
    void reportFailure(String message);

    /**
     * Executed step's asynchronous execution logic
     * @param continuation which provides the callback to be called after the step execution
     * @return kotlin special value to inform the caller that the step was suspended
     */
    Object execute(Continuation<? super Unit> continuation);
}
