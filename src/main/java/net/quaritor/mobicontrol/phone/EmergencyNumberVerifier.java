package net.quaritor.mobicontrol.phone;

/**
 * Whether a dialled number is one of the device's emergency numbers, for the call restrictions
 * that let emergency calls through. AndroidSpecificInterfacesModule binds the platform's check.
 */
public interface EmergencyNumberVerifier {
    boolean isEmergencyNumber(String number);
}
