package lockdown;

/**
 * Lets callers query, hide or re-evaluate the floating home button without knowing how it is
 * shown.
 */
public interface FloatingHomeControl {
    boolean isEnabled();
    void hide();
    void refresh();
}
