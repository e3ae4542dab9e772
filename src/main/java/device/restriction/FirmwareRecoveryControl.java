package device.restriction;

/**
 * Blocks or unblocks Firmware Recovery mode.
 */
public interface FirmwareRecoveryControl {
    /**
     * Blocks or unblocks Firmware recovery mode.
     * @param allow allow/block Firmware Recovery mode
     * @return value indicating if the policy is applied successfully
     */
    boolean applyFirmwareRecovery(boolean allow);
}
