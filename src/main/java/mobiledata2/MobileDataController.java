package mobiledata2;

public interface MobileDataController {
    /**
     * Sets the mobile data state.
     *
     * @param isEnabled true to enable the data connection, false to disable it
     * @return true if the state was successfully set or false otherwise
     */
    boolean setMobileData(boolean isEnabled);

    /**
     * Second way to change the state. Of the controllers here, only the telephony one acts on it;
     * the others return false.
     */
    boolean applyMobileData(boolean isEnabled);
}
