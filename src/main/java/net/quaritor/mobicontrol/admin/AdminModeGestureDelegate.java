/*
 * Recognizes the touch gesture that unlocks admin mode. initGestureValidation must run first with
 * the display size: it clears the visit flags and builds left, top and right regions from preset
 * percentages. handleMoveEvent then records which regions the finger has entered, and
 * handleUpEvent asks the admin-mode manager to attempt admin mode only if all three were visited.
 * The left and top regions may be entered in either order, but the right region counts only after
 * the top one.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import gesture.GestureBox;

public class AdminModeGestureDelegate {

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminModeGestureDelegate.class);
    private final AdminModeManager adminModeManager;
    private final AdminModeGesturePresetProvider adminModeGesturePresetProvider;

    /**
     * Visit flags, set by move events and cleared only by initGestureValidation.
     */
    private boolean isInLeftBox;
    private boolean isInTopBox;
    private boolean isInRightBox;

    /**
     * Null until initGestureValidation runs, so move events before that call cannot be tested
     * against them.
     */
    private GestureBox leftBox, topBox, rightBox;

    @Inject
    AdminModeGestureDelegate(final AdminModeManager adminModeManager,
                             final AdminModeGesturePresetProvider adminModeGesturePresetProvider) {
        this.adminModeManager = adminModeManager;
        this.adminModeGesturePresetProvider = adminModeGesturePresetProvider;
    }

    /**
     * The boxes are tested as an else-if chain, so a point inside overlapping boxes marks only the
     * first matching one, with left taking priority over top.
     */
    void handleMoveEvent(final int rawX, final int rawY) {
        if (leftBox.contains(rawX, rawY)) {
            LOGGER.debug("inside left box - rawX: {} | rawY:{}", rawX, rawY);
            isInLeftBox = true;
        } else if (topBox.contains(rawX, rawY)) {
            LOGGER.debug("inside top box - rawX: {} | rawY:{}", rawX, rawY);
            isInTopBox = true;
        } else if (isInTopBox && rightBox.contains(rawX, rawY)) {
            LOGGER.debug("inside right box - rawX: {} | rawY:{}", rawX, rawY);
            isInRightBox = true;
        }
    }

    /**
     * The flags are not reset here, so a later up event without a new initGestureValidation
     * repeats the same result.
     */
    void handleUpEvent(final int rawX, final int rawY) {
        LOGGER.debug("rawX: {} | rawY:{}", rawX, rawY);
        // Check the left / top / right box areas to see if they are matched.
        // If they are, we enter admin mode.

        if (isInLeftBox && isInTopBox && isInRightBox) {
            adminModeManager.attemptAdminMode();
        } else {
            LOGGER.debug("FAILED: at least one of the prerequisites are not met.  isInLeftBox: {} | isInTopBox:{} | isInRightBox:{}"
                    , isInLeftBox, isInTopBox, isInRightBox);
        }
    }

    /**
     * Example: on a 1000x2000 display with a left-box right percentage of 0.1, the left box ends
     * at x = 100; each percentage product is truncated to int by the cast.
     */
    void initGestureValidation(final int displayWidth, final int displayHeight) {
        isInLeftBox = false;
        isInTopBox = false;
        isInRightBox = false;

        // Integer.MIN_VALUE stretches a box past the display edge.
        leftBox = new GestureBox(Integer.MIN_VALUE,
                (int) (displayHeight * adminModeGesturePresetProvider.getLeftBoxTopPercentage()),
                (int) (displayWidth * adminModeGesturePresetProvider.getLeftBoxRightPercentage()),
                displayHeight);

        // The top box reaches past the top edge and covers the horizontal band between the two
        // width percentages, down to the height given by its bottom percentage.
        topBox = new GestureBox((int) (displayWidth * adminModeGesturePresetProvider.getTopBoxLeftPercentage()),
                Integer.MIN_VALUE,
                (int) (displayWidth * adminModeGesturePresetProvider.getTopBoxRightPercentage()),
                (int) (displayHeight * adminModeGesturePresetProvider.getTopBoxBottomPercentage()));

        // The right box ends exactly at the display width and height rather than reaching past the
        // screen edge.
        rightBox = new GestureBox((int) (displayWidth * adminModeGesturePresetProvider.getRightBoxLeftPercentage()),
                (int) (displayHeight * adminModeGesturePresetProvider.getRightBoxTopPercentage()),
                displayWidth,
                displayHeight);
        LOGGER.debug("leftBox: {} | topBox: {} | rightBox: {}", leftBox, topBox, rightBox);

    }

}
