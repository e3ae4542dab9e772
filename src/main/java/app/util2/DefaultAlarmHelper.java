/*
 * FeatureFlag implementation that always reports enabled and holds no state.
 */
package app.util2;

public final class DefaultAlarmHelper implements FeatureFlag
{
	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
