/*
 * Chooses the PackageSizeInfoManager at injection time. It looks up getPackageSizeInfo(String,
 * IPackageStatsObserver) on the runtime PackageManager class by reflection and, if that works,
 * builds a HiddenPackageSizeInfoManager around it. Any exception during lookup or construction,
 * such as a missing class or method, is logged, and a NoopPackageSizeInfoManager that returns zero
 * sizes is used instead.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Provider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageSizeInfoManagerProvider implements Provider<PackageSizeInfoManager> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PackageSizeInfoManagerProvider.class);

	private final PackageManager packageManager;

	@Inject
	public PackageSizeInfoManagerProvider(final Context context) {
		this.packageManager = context.getPackageManager();
	}

	@Override
	public PackageSizeInfoManager get() {
		PackageSizeInfoManager packageSizeInfoManager = null;
		try {
			// getMethod finds only public methods, inherited ones included; the observer interface
			// is loaded by name.
			final Method method =  packageManager.getClass().getMethod("getPackageSizeInfo",
					new Class[] { String.class, Class.forName("android.content.pm.IPackageStatsObserver") });
			final Constructor<HiddenPackageSizeInfoManager> constructor = HiddenPackageSizeInfoManager.class
					.getConstructor(new Class[] { PackageManager.class, Method.class });
			packageSizeInfoManager = constructor.newInstance(packageManager, method);
		} catch (Exception ex) {
			LOGGER.warn("Failed to create application package size info manager. " +
                    "Falling back to null package size info manager.", ex);
			packageSizeInfoManager = new NoopPackageSizeInfoManager();
		}
		return packageSizeInfoManager;
	}
}
