package app.multiuser;

import com.google.inject.Inject;

/**
 * Checks if multi-user is supported by the platform.
 */
public class MultiUserSupport {
    /**
     * The check is asked again on every call, so results are never cached here.
     */
    private final MultiUserCheck checker;

    @Inject
    public MultiUserSupport(final MultiUserCheck checker) {
        this.checker = checker;
    }

    /**
     * True if the platform supports the concept of a multi-user device.
     *
     * @return true if multiple users can exist on the device
     */
    public boolean isMultiUser() {
        return checker.isMultiUser();
    }
}
