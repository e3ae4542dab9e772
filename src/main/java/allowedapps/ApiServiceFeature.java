/*
 * Apply handler named apiservice that hands its work to ApiServiceToggler through
 * FeatureApplyHandler.
 */
package allowedapps;

import com.google.inject.Inject;

import commands.FeatureApplyHandler;

public class ApiServiceFeature extends FeatureApplyHandler {
	public static final String featureName = "apiservice";

	@Inject
	public ApiServiceFeature(ApiServiceToggler featureToggler) {
		super(featureToggler);
	}
}
