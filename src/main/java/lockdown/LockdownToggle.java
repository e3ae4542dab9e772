package lockdown;

/**
 * Declares an on/off pair, enable and disable, for lockdown behaviour.
 */
public interface LockdownToggle {
    void enable();

    void disable();
}
