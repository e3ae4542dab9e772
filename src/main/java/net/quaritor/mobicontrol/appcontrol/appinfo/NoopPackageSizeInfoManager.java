package net.quaritor.mobicontrol.appcontrol.appinfo;

/**
 * Package size info manager which is used when hidden API for package size info query cannot be used.
 */
public class NoopPackageSizeInfoManager implements PackageSizeInfoManager {

	/**
	 * One shared all-zero result, returned for every package.
	 */
	private static final ApplicationSizeInfo NULL = new ApplicationSizeInfo(0, 0 ,0);

    @Override
    public ApplicationSizeInfo getPackageInfo(String packageName) {
        return NULL;
    }
}
