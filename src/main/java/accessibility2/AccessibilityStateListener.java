package accessibility2;

/**
 * Listener to monitor status of Accessibility service.
 */
public interface AccessibilityStateListener {
    /**
     * On change of system's Accessibility state notify.
     *
     * @param isEnabled `true` if Accessibility state is Enabled
     */
    void onStateChanged(boolean isEnabled);
}
