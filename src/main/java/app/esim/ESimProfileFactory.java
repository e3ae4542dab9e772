package app.esim;

import net.quaritor.mobicontrol.esim.ESimOperationResult;

/**
 * Factory to create {@link ESimOperationResult} instances for eSIM profiles.
 */
public interface ESimProfileFactory {
    /**
     * Creates a {@link ESimOperationResult} for an eSIM profile.
     *
     * @param activationCode activation code of an eSIM
     * @return {@link ESimOperationResult}
     */
    ESimOperationResult createProfile(String activationCode, boolean waitingForUserSwitching);

    /**
     * Creates a {@link ESimOperationResult} for an eSIM profile at a specific slot.
     *
     * @param activationCode activation code of an eSIM
     * @return {@link ESimOperationResult}
     */
    ESimOperationResult createProfileAtSlot(final String activationCode, final int slotId);
}
