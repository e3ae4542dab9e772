/*
 * Contract for device identity queries: device, phone, subscriber, Android and serial ids, plus
 * emulator, airplane mode, processor and default phone type.
 */
package app.agent2;

public interface PhoneIdentifiers {
    String getDeviceId();

    /**
     * Get type of the system
     *
     * @return client type
     */
    String getPlatform();

    String getPhoneId();

    @Deprecated
    String getSubscriberId2();

    String getAndroidId();

    boolean isEmulator();

    boolean isAirplaneModeOn();

    String getProcessorName();

    String getSerialNumber();

    int getDefaultPhoneType();
}
