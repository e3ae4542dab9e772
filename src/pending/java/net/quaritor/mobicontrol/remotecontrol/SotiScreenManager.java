package net.quaritor.mobicontrol.remotecontrol;

import com.google.common.base.Optional;

import app.remotecontrol.FeatureChecker;
import app.remotecontrol.FrameListener;
import app.remotecontrol.RemoteControlOperation;

import display.DisplayException;

/**
 * Access to the screen capture properties and operations of the RCplus service.
 */
public interface SotiScreenManager {
    /**
     * Acknowledges the delivered screen buffer.
     *
     * @throws DisplayException
     */
    int acknowledgeScreenBuffer() throws DisplayException;

    /**
     * Changes the rotation of the captured display.
     *
     * @param newOrientation - new rotation
     * @throws DisplayException
     */
    int changeRotation(int newOrientation) throws DisplayException;

    /**
     * Executes given operation.
     *
     * @param op - operation.
     * @throws DisplayException
     */
    void executeOperation(RemoteControlOperation op) throws DisplayException;

    /**
     * Asks service to force the given resolution.
     *
     * @throws DisplayException
     */
    int forceResolution(int width, int qualityParam) throws DisplayException;

    /**
     * Retrieves the properties of the screen capture.
     *
     * @return Properties of screen capture if present
     * @throws DisplayException
     */
    Optional<SotiScreenCaptureInfo> getCaptureProperties() throws DisplayException;

    /**
     * Returns the current remote control method.
     *
     * @throws DisplayException
     */
    int getCurrentRemoteControlMethod() throws DisplayException;

    /**
     * Returns supported RC methods.
     *
     * @throws DisplayException
     */
    int getSupportedRemoteControlMethods() throws DisplayException;

    /**
     * Initialize feature toggle manager.
     *
     * @param checker - feature checker to use.
     * @throws DisplayException
     */
    int initFeatureToggleManager(FeatureChecker checker) throws DisplayException;

    /**
     * Initialize the Sony controller.
     *
     * @param controller - controller to use.
     * @throws DisplayException
     */
    int initSonyController(RemoteViewController controller) throws DisplayException;

    /**
     * Notify RC plus about a display change.
     *
     * @throws DisplayException
     */
    void onDisplayChanged(int freeBuffers, int frequency, boolean asyncRead) throws DisplayException;

    /**
     * Register the observer to notify about received frames (screen updates).
     *
     * @param l - event observer listener to screen changes.
     * @throws DisplayException
     */
    void registerScreenCallback(FrameListener l) throws DisplayException;

    /**
     * Switches processing to given display.
     *
     * @param id - identifier of display.
     * @throws DisplayException
     */
    boolean setActiveDisplay(int id) throws DisplayException;

    /**
     * Sets the color reduction.
     *
     * @throws DisplayException
     */
    int setColorReduction(int quality) throws DisplayException;

    /**
     * Sets the dock status.
     *
     * @param status - status of the dock.
     * @throws DisplayException
     */
    void setDockStatus(boolean status) throws DisplayException;

    /**
     * Sets the delay of the media permission request.
     *
     * @param value - delay.
     * @throws DisplayException
     */
    void setMediaPermissionRequestDelay(long value) throws DisplayException;

    /**
     * Used as a hint to disable media projection scaling.
     *
     * @throws DisplayException
     */
    void setMediaProjectionScalingDisabled(int value) throws DisplayException;

    /**
     * Sets the quality.
     *
     * @param quality - quality to set.
     * @throws DisplayException
     */
    int setQuality(int quality) throws DisplayException;

    /**
     * Sets the scale.
     *
     * @throws DisplayException
     */
    int setScale(int frequency) throws DisplayException;

    /**
     * Sets the supported remote control methods.
     *
     * @param bitSet - bit set of methods.
     * @throws DisplayException
     */
    int setSupportedRemoteControlMethods(int bitSet) throws DisplayException;

    /**
     * Used as a hint to disable virtual display scaling.
     *
     * @throws DisplayException
     */
    void setVirtualDisplayScalingDisabled(int value) throws DisplayException;

    /**
     * Unregisters the screen observer.
     */
    void unregisterScreenCallback();
}
