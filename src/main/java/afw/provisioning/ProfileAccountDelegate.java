/*
 * Implements AccountListener by passing account work to the profile agent through CopeService.
 * createAccount resets the profile service and then clears pending GOOGLE_PLAY_ACCOUNT and
 * GOOGLE_ACCOUNT actions. getAccounts returns the profile service's package names. resetState and
 * setCallback have no effect beyond a warning log from setCallback.
 */
package afw.provisioning;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.cope.CopeService;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

/**
 * Delegate VelvaRix account provisioning to profile user
 */
public class ProfileAccountDelegate implements AccountListener {

    private final CopeService profileService;
    private final PendingActionManager pendingActionManager;
    private static final Logger logger = LoggerFactory.getLogger(ProfileAccountDelegate.class);

    @Inject
    public ProfileAccountDelegate(CopeService profileService,
                                  final PendingActionManager pendingActionManager) {
        this.profileService = profileService;
        this.pendingActionManager = pendingActionManager;
    }

    @Override
    public void resetState() {

    }

    @Override
    public void createAccount() {
        logger.debug("delegate MGPA creation to profile agent");
        profileService.reset();

        // Both pending-action types are cleared after the hand-off, so the agent does not keep a
        // pending account action once the profile has been asked to create it.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.GOOGLE_PLAY_ACCOUNT);
        pendingActionManager.deletePendingActionsOfType(PendingActionType.GOOGLE_ACCOUNT);
    }

    @Override
    public void setCallback(AccountCallback callback) {
        // The callback is dropped, so nothing passed here is ever invoked.
        logger.warn("This should never be called here");
    }

    @Override
    public List<String> getAccounts() {
        logger.debug("get account from profile agent");
        // Returns the list exactly as CopeService provides it.
        return profileService.getPackageNames();
    }
}
