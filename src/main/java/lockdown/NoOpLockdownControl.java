/*
 * Floating home control that always reports itself disabled and does nothing on hide or refresh.
 */
package lockdown;

public class NoOpLockdownControl implements FloatingHomeControl {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void hide() {
    }

    @Override
    public void refresh() {
    }
}
