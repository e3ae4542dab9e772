/*
 * Starts applications, handling packages on Knox's prevent-start blacklist differently. The intent
 * is resolved to a default activity. If that activity's package is on the prevent-start list,
 * ApplicationPolicy.startApp is called with the activity class name. When that call succeeds and
 * the intent is simple, nothing more is done; otherwise FLAG_ACTIVITY_CLEAR_TASK is added and the
 * default start runs as well. Intents that do not resolve, or whose package is not on the list, go
 * straight to the default start.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

public class SamsungMdmV5ApplicationStartManager extends DefaultApplicationStartManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(SamsungMdmV5ApplicationStartManager.class);

	private final ApplicationPolicy applicationPolicy;

	@Inject
	protected SamsungMdmV5ApplicationStartManager(ApplicationPolicy applicationPolicy, NotificationPermissionChecker notificationPermissionChecker, ToastManager toastManager, Context context) {
		super(toastManager, notificationPermissionChecker, context);
		this.applicationPolicy = applicationPolicy;
	}

	/**
	 * startApp takes only a package and a class name, so an intent counts as simple only when
	 * startApp would drop nothing: no action or ACTION_MAIN, no data, and no extras.
	 */
	private static boolean isSimpleIntent(Intent intent) {
		return (intent.getAction() == null || Intent.ACTION_MAIN.equals(intent.getAction())) &&
				intent.getData() == null &&
				intent.getExtras() == null;
	}

	/**
	 * Returns false when startApp throws, so the caller falls back to startActivity.
	 */
	private boolean startAppWithSamsungApi(ResolveInfo resolveInfo, String packageName) {
		boolean result = false;
		try {
			result = applicationPolicy.startApp(packageName, resolveInfo.activityInfo.name);
			LOGGER.debug("startApp: {}/{} {}", packageName, resolveInfo.activityInfo.name, result);
		} catch (RuntimeException e) {
			LOGGER.error("Error starting package: {}", packageName, e);
		}
		return result;
	}


	@Override
	public void startApplication(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY limits resolution to activities that accept CATEGORY_DEFAULT.
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
			String packageName = resolveInfo.activityInfo.packageName;
			List<String> packagesFromPreventStartBlackList = applicationPolicy.getPackagesFromPreventStartBlackList();
			// A null list is treated as an empty blacklist.
			if (packagesFromPreventStartBlackList != null && packagesFromPreventStartBlackList.contains(packageName)) {
				boolean started = startAppWithSamsungApi(resolveInfo, packageName);
				if (isSimpleIntent(intent) && started) {
					// no need to use startActivity(Intent)
					return;
				}
				LOGGER.info("Samsung API called, but still invoke startActivity: {}", intent);
				// This point is reached when startApp failed or the intent carried an action, data
				// or extras. For example, a successful startApp with extras still ends in the
				// default start, with CLEAR_TASK added.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				super.startApplication(context, intent);
				return;
			}
		}

		super.startApplication(context, intent);
	}
}
