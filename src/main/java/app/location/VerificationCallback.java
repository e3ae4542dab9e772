package app.location;

import com.google.common.base.Optional;

/**
 * Callback for receiving results when verifying the {@code LocationRequest}
 */
public interface VerificationCallback {

    /**
     * Callback with the result
     *
     * @param isEnabled whether the settings are satisfied
     * @param optional  holds the error, if any
     */
    void onResult(boolean isEnabled, Optional<Throwable> optional);
}
