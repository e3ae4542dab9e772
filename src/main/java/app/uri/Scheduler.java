/*
 * Posts tasks to run now or after a delay in milliseconds.
 */
package app.uri;

public interface Scheduler {
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayInMillis);
}
