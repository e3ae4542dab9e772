/*
 * Feature-apply handler whose Feature is the one bound under LockscreenBinding; all of the apply
 * logic is inherited from FeatureApplyHandler.
 */
package device.control;

import com.google.inject.Inject;

import app.feature.Feature;
import commands.FeatureApplyHandler;

public class LockscreenOverlayCommand extends FeatureApplyHandler {
	public static final String NAME = "LockscreenOverlay";

	@Inject
	public LockscreenOverlayCommand(@LockscreenBinding Feature feature) {
		super(feature);
	}
}
