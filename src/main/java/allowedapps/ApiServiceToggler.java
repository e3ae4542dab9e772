/*
 * Switches this app's DefaultApiService component on or off through PackageManager: apply enables
 * it and wipe disables it.
 */
package allowedapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.feature.Feature;
import app.feature.FeatureException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.apiservice.DefaultApiService;

public class ApiServiceToggler implements Feature {
	private final Context context;
	private final PackageManager packageManager;

	@Inject
	public ApiServiceToggler(Context context, PackageManager packageManager) {
		this.context = context;
		this.packageManager = packageManager;
	}

	private void setComponentEnabled(int value) {
		// The component is named from the application context's package and the service class's
		// canonical name.
		ComponentName cn = new ComponentName(context.getApplicationContext(),
											 DefaultApiService.class.getCanonicalName());
		// DONT_KILL_APP changes the component state without killing the app's process.
		packageManager.setComponentEnabledSetting(cn, value, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void apply() throws FeatureException {
		setComponentEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	@Override
	public void rollback() throws FeatureException {
	}

	@Override
	public void wipe() throws FeatureException {
		setComponentEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}
}
