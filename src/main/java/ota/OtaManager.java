package ota;

/**
 * The device's over-the-air update settings (written from its one caller,
 * {@code commands.OtaUpdateCommand}): each setter answers whether the setting was taken.
 */
public interface OtaManager {
    boolean setEnableCheckForUpdates(boolean enable);

    boolean setEnableWlanDownload(boolean enable);

    boolean setEnableCellularDownload(boolean enable);

    boolean setEnableOvernightUpdate(boolean enable);

    boolean setAllowWlanDownload(boolean allow);

    boolean setAllowOvernightUpdate(boolean allow);
}
