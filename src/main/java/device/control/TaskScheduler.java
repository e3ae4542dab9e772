/*
 * Schedules a named task within a group and returns its LifecycleListener.
 */
package device.control;

public interface TaskScheduler {

    LifecycleListener schedule(String name, String group, Runnable task);
}
