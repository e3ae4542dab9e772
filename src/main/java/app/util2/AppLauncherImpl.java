/*
 * Launches an installed app by package name: process() asks the PackageManager for the package's
 * launch intent and starts it from the injected Context.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.core.R;

public class AppLauncherImpl implements StringCallback
{
	private final Context context;

	@Inject
	public AppLauncherImpl(Context context)
	{
		this.context = context;
	}

	@Override
	public void process(String param) throws MobiControlException
	{
		final PackageManager packageManager = context.getPackageManager();
		final Intent appIntent = packageManager.getLaunchIntentForPackage(param);
		// No launch intent means the package is missing or has no launchable activity; both cases
		// raise the same localized MobiControlException.
		if (appIntent == null)
		{
			throw new MobiControlException(context.getString(R.string.str_package_not_found));
		}
		appIntent.addCategory("android.intent.category.LAUNCHER");
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(appIntent);
	}
}
