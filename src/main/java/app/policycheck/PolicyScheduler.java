package app.policycheck;

/**
 * When a policy checker runs next.
 */
public interface PolicyScheduler {

    /**
     * The time of the next check on the elapsed-realtime clock (milliseconds since boot).
     */
    long getNextTime();

    void init(PolicyChecker policy);

    /**
     * Called when the policy was accepted or cannot be checked: the schedule starts over.
     */
    void resetInterval();
}
