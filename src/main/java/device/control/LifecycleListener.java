/*
 * Callback pair that a component implements to be told when it starts and when it stops.
 */
package device.control;

public interface LifecycleListener {

    void onStart();

    void onStop();
}
