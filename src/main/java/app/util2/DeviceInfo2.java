/*
 * Static accessors over android.os.Build for device identity and OS version. Most return a Build
 * field directly; getManufacturer substitutes a value for certain devices, and the three version
 * getters pass VERSION.RELEASE to VersionParser with a one-based part index.
 */
package app.util2;

import android.os.Build;

public final class DeviceInfo2
{
	/**
	 * One-based positions within VERSION.RELEASE, as VersionParser expects: major is the first
	 * dotted part, minor the second and patch the third.
	 */
	private static final int PATCH_VERSION_INDEX = 3;
	private static final int MAJOR_VERSION_INDEX = 1;
	private static final int MINOR_VERSION_INDEX = 2;
	private static final String MSM8960_BOARD = "msm8960";
	private static final String ELO_USER = "elo";
	private static final String UNKNOWN_VALUE = "unknown";

	private static final String DOLPHIN_MODEL = "Dolphin 70e Black";

	private static final String ELO_MANUFACTURER = "Elo Touch Solutions";

	private DeviceInfo2()
	{
	}

	public static String getDevice()
	{
		return Build.DEVICE;
	}

	public static String getDisplay()
	{
		return Build.DISPLAY;
	}

	public static String getIncrementalVersion()
	{
		return Build.VERSION.INCREMENTAL;
	}

	/**
	 * The checks run in order: the Dolphin model returns BRAND at once; otherwise an "unknown"
	 * manufacturer becomes the Elo name when the user is "elo" or the device is "msm8960"; any
	 * "unknown" left after that falls back to BRAND. Every comparison ignores case.
	 */
	public static String getManufacturer()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = getModel();
		String user = getUser();
		String device = getDevice();

		if (DOLPHIN_MODEL.equalsIgnoreCase(model))
		{
			return Build.BRAND;
		}

		if (UNKNOWN_VALUE.equalsIgnoreCase(manufacturer) && (ELO_USER.equalsIgnoreCase(user) || MSM8960_BOARD.equalsIgnoreCase(device)))
		{
			manufacturer = ELO_MANUFACTURER;
		}

		return UNKNOWN_VALUE.equalsIgnoreCase(manufacturer) ? Build.BRAND : manufacturer;
	}

	public static String getModel()
	{
		return Build.MODEL;
	}

	public static int getPatchVersion()
	{
		return VersionParser.parseVersionPart(Build.VERSION.RELEASE, PATCH_VERSION_INDEX);
	}

	public static int getMajorVersion()
	{
		return VersionParser.parseVersionPart(Build.VERSION.RELEASE, MAJOR_VERSION_INDEX);
	}

	public static int getMinorVersion()
	{
		return VersionParser.parseVersionPart(Build.VERSION.RELEASE, MINOR_VERSION_INDEX);
	}

	public static String getProduct()
	{
		return Build.PRODUCT;
	}

	public static int getSdkInt()
	{
		return Build.VERSION.SDK_INT;
	}

	public static String getUser()
	{
		return Build.USER;
	}

	public static String getRelease()
	{
		return Build.VERSION.RELEASE;
	}
}
