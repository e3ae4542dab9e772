/*
 * Decides whether annotations must be blocked because the screen is off or drawing is already set
 * to NO_ONE_CAN_DRAW. It keeps the permission that was in force before blocking in
 * PlayingMethodStore so it can be restored later. applyRestriction either archives the current
 * method and forces NO_ONE_CAN_DRAW, or clears any archived method when no restriction applies.
 */
package net.quaritor.drawing;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import drawing.DrawPermission;
import drawing.DrawPermissionController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages screen state information for annotations only.
 */
public class ScreenRestrictionChecker {

    private static final Logger LOG = LoggerFactory.getLogger(ScreenRestrictionChecker.class);

    private final Context context;
    private final DrawPermissionController methodStore;

    @Inject
    public ScreenRestrictionChecker(Context context, DrawPermissionController drawPermissionController) {
        this.context = context;
        methodStore = drawPermissionController;
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen is treated as on, so only the permission can make the
        // state restrictive.
        return powerManager != null ? powerManager.isInteractive() : true;
    }

    void clearSavedMethod() {
        PlayingMethodStore.getInstance(context).clearMethod();
    }

    DrawPermission getSavedMethod() {
        return PlayingMethodStore.getInstance(context).getMethod();
    }

    public void applyRestriction(DrawPermission currentMethod) {
        if (isRestrictive()) {
            LOG.info(">>> Annotations screen was found to be restrictive");
            // Precondition: currentMethod must not be NO_ONE_CAN_DRAW here, because saveMethod
            // throws for it.
            saveMethod(currentMethod);
            // The write is skipped when drawing is already blocked, which is one of the two ways
            // isRestrictive can be true.
            if (methodStore.getPermission() != DrawPermission.NO_ONE_CAN_DRAW) {
                methodStore.setPermission(DrawPermission.NO_ONE_CAN_DRAW);
                LOG.info("Archived playing method, old={}, new={}", currentMethod.name(), DrawPermission.NO_ONE_CAN_DRAW.name());
            }
        } else {
            LOG.info(">>> Annotations screen was NOT found to be restrictive, clearing any saved state ..");
            clearSavedMethod();
        }
    }

    boolean isRestrictive() {
        return !isScreenOn() || methodStore.getPermission() == DrawPermission.NO_ONE_CAN_DRAW;
    }

    void saveMethod(DrawPermission method) {
        // Archiving NO_ONE_CAN_DRAW would make a later restore keep drawing blocked, so it is
        // rejected with an AssertionError.
        if (method == DrawPermission.NO_ONE_CAN_DRAW) {
            throw new AssertionError("WTF!");
        }
        PlayingMethodStore.getInstance(context).saveMethod(method);
    }

}
