package enrollment.cycleprotection;

import java.util.HashMap;
import java.util.Map;

import app.auth2.EnrollmentException;

/**
 * Counts occurrences per enrollment exception class.
 */
class ExceptionHandleCounter {

    /**
     * Keyed by exact class, so a subclass is counted separately from its parent.
     */
    private final Map<Class<? extends EnrollmentException>, Integer> handlerCounts = new HashMap<>();

    /**
     * Gets current occurrence for an exception class.
     * @param enrollmentExceptionClass class of the exception to get the current count for
     * @return number of recorded occurrences
     */
    private synchronized int getCount(Class<? extends EnrollmentException> enrollmentExceptionClass) {
        // A class that was never incremented, or was cleared, counts as zero.
        Integer existing = handlerCounts.get(enrollmentExceptionClass);
        return existing != null ? existing : 0;
    }

    /**
     * Clears all occurrences.
     */
    synchronized void clear() {
        handlerCounts.clear();
    }

    /**
     * Increments occurrence of an exception class.
     */
    synchronized void increment(Class<? extends EnrollmentException> enrollmentExceptionClass) {
        // Runs while holding the instance lock, so the read and the write cannot interleave with
        // another increment. The nested getCount call re-enters the same lock.
        handlerCounts.put(enrollmentExceptionClass, getCount(enrollmentExceptionClass) + 1);
    }

    /**
     * Gets if an exception occurred before.
     * @param enrollmentExceptionClass class of the exception to check
     * @return true if occurrence is >= 1, false otherwise
     */
    synchronized boolean hasOccurred(Class<? extends EnrollmentException> enrollmentExceptionClass) {
        // Stays true from the first increment until clear() is called.
        return getCount(enrollmentExceptionClass) >= 1;
    }
}
