/*
 * Guice module that binds FeatureFlag to one shared DefaultAlarmHelper, which always reports
 * enabled; its annotations set a maximum platform version of TIRAMISU and an id.
 */
package app.util2;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(max = Build.VERSION_CODES.TIRAMISU)
@ModuleId("alarm-helper")
public final class AlarmHelperModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		bind(FeatureFlag.class).to(DefaultAlarmHelper.class).in(Singleton.class);
	}
}
