package app.policycheck;

import strings.StringRetriever;

/**
 * A policy that is checked again and again on a schedule (the policy check receiver registrar
 * gives each bound checker a receiver for its action and an alarm from its scheduler): when the
 * policy is not accepted, the user is asked to act.
 */
public abstract class PolicyChecker {

    /**
     * The broadcast action of this checker's alarm.
     */
    public abstract String getAction();

    public abstract PolicyScheduler getScheduler();

    public abstract boolean isPolicyAccepted();

    /**
     * Asks the user to act on the policy that was not accepted.
     */
    public abstract void addPendingAction(StringRetriever stringRetriever) throws UserActionException;

    /**
     * Whether the user was asked already and the request is still up, so that the check asks no
     * second time. A checker that keeps no request of its own answers false: its request goes to
     * a list that holds it (the pending actions).
     */
    public boolean isUserActionPending() throws UserActionException {
        return false;
    }
}
