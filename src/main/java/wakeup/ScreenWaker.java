package wakeup;

/**
 * Turns the screen on, as a user touch would (the wake-up scheduler pokes it once its wake lock is
 * held).
 */
public interface ScreenWaker {

    void wakeScreen();
}
