package net.quaritor.mobicontrol.lockdown.kiosk;

import geometry.Point2;

/**
 * Callbacks for touch gestures that move a position, and a way to read that position.
 */
interface TouchPositionHandler {

    /**
     * This method is invoked in case of touch on the touch device.
     */
    void onTouchDown();

    /**
     * This method is invoked when moving on the touch device.
     */
    void moveTo(Point2 point);

    /**
     * This method is invoked on click on the touch device
     */
    void onClick();

    /**
     * This method is invoked when the move is achieved on the touch device.
     */
    void onMoveDone();

    /**
     * This method is invoked on long click on the touch device
     */
    void onLongClick();

    /**
     * Gets the current position on the touch device
     */
    Point2 getPosition();
}
