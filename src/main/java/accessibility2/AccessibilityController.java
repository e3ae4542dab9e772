package accessibility2;

import android.os.RemoteException;

public interface AccessibilityController {
    /**
     * Disables accessibility and accessibility services.
     */
    void disable();

    /**
     * Enables accessibility and accessibility services.
     */
    void enable();

    /**
     * Registers for accessibility state changes. It is declared to throw RemoteException, so
     * callers handle a failed registration.
     */
    void registerObserver() throws RemoteException;

    /**
     * Check if accessibility service is enabled or disabled using plugin service.
     *
     * @return {@code true} if accessibility service is enabled, {@code false} otherwise.
     */
    boolean isEnabled() throws AccessibilityException;
}
