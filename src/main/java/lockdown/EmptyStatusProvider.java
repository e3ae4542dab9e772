/*
 * LockdownStatus that always reports active and has an empty label.
 */
package lockdown;

public final class EmptyStatusProvider implements LockdownStatus {
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getLabel() {
        return "";
    }
}
