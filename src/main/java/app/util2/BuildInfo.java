/*
 * Supplies fixed build constants: the version name, the JS API version strings and the debug and
 * pre-release flags are literals, while the version code, the JS API levels and the pentest and
 * forced-debug flags are read from the generated BuildConfig class.
 */
package app.util2;

public class BuildInfo implements BuildConfigConstants {

	@Override
	public String getVersionName() {
		return "2026.1.0 Build 1250";
	}

	@Override
	public boolean isDebugBuild() {
		return false;
	}

	@Override
	public String getUpcomingJsApiVersion() {
		return "1.11";
	}

	@Override
	public int getUpcomingJsApiLevel() {
		return net.quaritor.mobicontrol.core.BuildConfig.upcomingJsCustomApiLevel;
	}

	@Override
	public String getJsApiVersion() {
		return "1.10";
	}

	@Override
	public boolean isPreRelease() {
		return false;
	}

	@Override
	public int getJsApiLevel() {
		return net.quaritor.mobicontrol.core.BuildConfig.releasedJsCustomApiLevel;
	}

	@Override
	public int getVersionNumber() {
		return net.quaritor.mobicontrol.core.BuildConfig.VERSION_CODE;
	}

	@Override
	public int getVersionCode() {
		// Same value as getVersionNumber, so both stay in step with VERSION_CODE.
		return getVersionNumber();
	}

	@Override
	public boolean isPentest() {
		return net.quaritor.mobicontrol.core.BuildConfig.IS_PENTEST_BUILD;
	}

	@Override
	public boolean isForcedDebug() {
		return net.quaritor.mobicontrol.core.BuildConfig.IS_FORCED_DEBUG_BUILD;
	}
}
