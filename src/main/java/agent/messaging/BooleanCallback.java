/*
 * Receives a single boolean result through onBooleanResult.
 */
package agent.messaging;

public interface BooleanCallback {
    void onBooleanResult(boolean data);
}
