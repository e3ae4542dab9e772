/*
 * Base for launchers that accept a URI only when the subclass's matches test passes. They then
 * open the subclass's rewritten URI through the start manager, using a view intent in a new task
 * that is left out of recents. launch returns false for a URI that does not match, so the caller
 * can treat it as unhandled.
 */
package app.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

import app.launch.LaunchException;

public abstract class BrowserLauncher extends UriLaunchHandler {

	protected BrowserLauncher(ApplicationStartManager startManager, ToastManager messenger) {
		super(startManager, messenger);
	}

	protected abstract boolean matches(Uri url);

	protected abstract Uri rewriteUri(Uri url);

	@Override
	boolean launch(Activity activity, Uri url) throws LaunchException {
		if (matches(url)) {
			launchBrowser(activity, rewriteUri(url));
			return true;
		}
		return false;
	}

	protected void launchBrowser(Context context, Uri url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tags the intent with this app's package name as the browser application id.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());

		getStartManager().startApplication(context, intent);
	}
}
