package net.quaritor.mobiscan.ui.camera.open;

import android.hardware.Camera;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>OpenCameraInterface</code> class is a helper class abstracting the
 * camera opening. It does the check on which camera is available on
 * the device and open this camera.
 */
public final class OpenCameraInterface {
    /**
     * Returns null when the device reports no cameras; callers must check before using the handle.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OpenCameraInterface.class);
    private static final int ROTATE_0 = 0;
    private static final int DEGREES_360 = 360;
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;

    private OpenCameraInterface() {
    }

    /**
     * Camera display does not know about the device current physical orientation and expects some kind of normalized
     * orientation. This means we need to update it every time handset orientation changes.
     *
     * @param displayRotation Display rotation. One of {@link android.view.Surface#ROTATION_0} or
     *                        {@link android.view.Surface#ROTATION_90}, etc.
     * @param cameraId        Camera ID (index).
     * @return Preview screen orientation.
     */
    private static int calculatePreviewOrientation(final int displayRotation, final int cameraId) {
        int degrees = ROTATE_0;

        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = ROTATE_0;
                break;
            case Surface.ROTATION_90:
                degrees = ROTATE_90;
                break;
            case Surface.ROTATION_180:
                degrees = ROTATE_180;
                break;
            case Surface.ROTATION_270:
                degrees = ROTATE_270;
                break;
            // Any unknown rotation value is treated as 0 degrees.
            default:
                degrees = ROTATE_0;
        }

        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int result;

        // Example for a front camera: orientation 270, display rotated 90 gives (270 + 90) % 360 =
        // 0, then (360 - 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % DEGREES_360;
            // The front preview is mirrored, so the angle is turned the other way. Example:
            // orientation 270, rotation 0 gives 270, then 90.
            result = (DEGREES_360 - result) % DEGREES_360; // Compensate the mirror.
        } else { // Back-facing.
            // Adding 360 keeps the result non-negative, because Java's % keeps the sign of the
            // left operand. Example: orientation 90, rotation 270 gives (90 - 270 + 360) % 360 =
            // 180.
            result = (info.orientation - degrees + DEGREES_360) % DEGREES_360;
        }

        return result;
    }

    /**
     * Opens the first camera facing back with {@link Camera#open(int)}, or camera #0 if no camera faces back,
     * and sets its display orientation. Returns null if the device has no cameras.
     *
     * @param displayRotation Display rotation, one of the {@link android.view.Surface} rotation constants.
     * @return handle to {@link Camera} that was opened
     */
    public static Camera open(final int displayRotation) {
        final int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            LOGGER.warn("No cameras!");
            return null;
        }

        int index = 0;

        while (index < numCameras) {
            final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            index++;
        }
        int cameraId;
        // The index equals numCameras only when the loop found no back-facing camera.
        if (index < numCameras) {
            LOGGER.info("Opening camera #{}", index);
            cameraId = index;
        } else {
            LOGGER.info("No camera facing back; returning camera #0");
            cameraId = 0;
        }

        final Camera camera = Camera.open(cameraId);
        camera.setDisplayOrientation(calculatePreviewOrientation(displayRotation, cameraId));

        return camera;
    }

}
