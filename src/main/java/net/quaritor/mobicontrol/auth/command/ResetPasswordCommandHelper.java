package net.quaritor.mobicontrol.auth.command;

/**
 * What the reset password command needs of the device: whether its storage is encrypted (a reset
 * then needs the force flag) and the messages of an unlock.
 */
public interface ResetPasswordCommandHelper {

    boolean isDeviceEncrypted();

    void logDeviceUnlocked();

    void sendUnlockNotAllowedMessage();
}
