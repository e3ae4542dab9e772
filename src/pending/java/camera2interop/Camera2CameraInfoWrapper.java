package camera2interop;

import f0.o_2;

import androidx.core.util.Preconditions;

import i0.f0_2;

import y.h2_2;
import y.t0_2;

/**
 * Wrapper class for information queries for a Camera2 camera.
 */
public final class Camera2CameraInfoWrapper {

	private t0_2 cameraConfig;
	private h2_2 camera2Info;

	public Camera2CameraInfoWrapper(t0_2 cameraConfig) {
		this.cameraConfig = cameraConfig;
	}

	/**
	 * Returns a {@link Camera2CameraInfoWrapper} from a camera info.
	 * @param cameraInfo The camera info to retrieve the {@link Camera2CameraInfoWrapper}
	 *                   from.
	 * @return The {@link Camera2CameraInfoWrapper} that is associated with the camera info.
	 */
	public static Camera2CameraInfoWrapper from(o_2 cameraInfo) {

		// Two inputs are accepted: the info is itself an h2_2, or getImplementation() returns a
		// t0_2. The cast to f0_2 below throws ClassCastException for any other info type.
		boolean isUsable = (cameraInfo instanceof h2_2);

		if (isUsable) {
			return ((h2_2)cameraInfo).k();
		} else {
			Object objects = ((f0_2)cameraInfo).getImplementation();
			final boolean checking = objects instanceof t0_2;
			// The check runs before the cast on the next line. Without it, a mismatched
			// implementation would surface only as a ClassCastException, without this message.
			Preconditions.checkArgument(checking, "CameraInfo doesn't contain Camera2 implementation.");
			return ((t0_2)objects).k();
		}
	}

	/**
	 * Gets the camera ID that is being wrapped by this class.
	 *
	 *
	 * @return the camera ID.
	 */
	public String getCameraId() {
		return this.cameraConfig.b();
	}
}
