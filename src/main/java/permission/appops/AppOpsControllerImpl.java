/*
 * Implements AppOpsController directly on the platform AppOpsManager. Operation names become op
 * codes through the injected AppOpCodes table, and package names become uids through
 * PackageManager. An unknown operation name fails with SettingsException2 from the table lookup,
 * and setModeForAll is built from getPackagesForOp and setMode.
 */
package permission.appops;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.exceptions2.SettingsException2;

import java.util.ArrayList;
import java.util.List;

class AppOpsControllerImpl implements AppOpsController {

	private AppOpsManager appOpsManager;
	private PackageManager packageManager;
	private AppOpCodes opCodes;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.M)
	AppOpsControllerImpl(Context context, AppOpCodes opCodes) {
		this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		this.packageManager = context.getApplicationContext().getPackageManager();
		this.opCodes = opCodes;
	}

	@Override
	public int getMode2(String opName, String packageName) throws SettingsException2 {
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
			// The request names a single op code, and get(0) takes the first entry of the matching
			// package as that op's mode.
			List<AppOpsManager.PackageOps> packages = appOpsManager.getOpsForPackage(ai.uid, packageName, new int[]{opCodes.getOpCode(opName)});
			if (packages != null)
				for (AppOpsManager.PackageOps op : packages)
					if (packageName.equals(op.getPackageName())) {
						List<AppOpsManager.OpEntry> opEntries = op.getOps();
						return opEntries.get(0).getMode();
					}
			// Reached when the list is null or holds no entry for this package; the catch below
			// then reports "Package not found!" even though the package exists.
			throw new PackageManager.NameNotFoundException(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new SettingsException2("Package not found!", e);
		}
	}

	@Override
	public void setModeForAll(String opName, int mode) throws SettingsException2 {
		// Stops at the first failing package, and packages already processed keep the new mode.
		for (String packageName : getPackagesForOp(opName)) {
			setMode(opName, mode, packageName);
		}
	}

	@Override
	public void setMode(String opName, int mode, String packageName) throws SettingsException2 {
		try {
			ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
			// The uid lookup runs first, so a missing package fails before the op name is checked.
			appOpsManager.setMode(opCodes.getOpCode(opName), ai.uid, packageName, mode);
		} catch (PackageManager.NameNotFoundException e) {
			throw new SettingsException2("Package not found!", e);
		}
	}

	@Override
	public int getGlobalMode(String opName) throws SettingsException2 {
		List<AppOpsManager.PackageOps> packages = appOpsManager.getPackagesForOps(new int[]{opCodes.getOpCode(opName)});
		if (packages != null) {
			for (AppOpsManager.PackageOps op : packages) {
				// Any package whose first entry is not MODE_ERRORED makes the global mode
				// MODE_ALLOWED. For example, modes ERRORED and IGNORED give ALLOWED, while all
				// ERRORED or no packages at all give ERRORED.
				if (op.getOps().get(0).getMode() != AppOpsManager.MODE_ERRORED) {
					return AppOpsManager.MODE_ALLOWED;
				}
			}
		}
		return AppOpsManager.MODE_ERRORED;
	}

	@Override
	public List<String> getPackagesForOp(String opName) throws SettingsException2 {
		List<AppOpsManager.PackageOps> packages = appOpsManager.getPackagesForOps(new int[]{opCodes.getOpCode(opName)});
		List<String> result = new ArrayList<>();
		// no package uses the operation when the list is null
		if (packages != null) {
			for (AppOpsManager.PackageOps op : packages) {
				result.add(op.getPackageName());
			}
		}
		return result;
	}
}
