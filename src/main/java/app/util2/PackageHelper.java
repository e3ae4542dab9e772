/*
 * Answers package queries through the PackageManager of the injected Context. Each public method
 * first passes the name through normalizePackageName and then maps both a rejected name and a
 * missing package to its own result: false from isInstalled, InvalidPackageException from
 * getVersionName, and null from getInstallerPackageName2. A static Companion holder exposes the
 * class logger.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.errors.InvalidPackageException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.text.StringsKt;

public class PackageHelper implements PackageInspector
{
	private static final Logger LOG = LoggerFactory.getLogger(PackageHelper.class);
	private final Context context;

	@Inject
	public PackageHelper(Context context)
	{
		this.context = context;
	}

	@Override
	public boolean isInstalled(String packageName)
	{
		String normalizedPackageName = normalizePackageName(packageName);
		if (normalizedPackageName == null)
		{
			return false;
		}

		try
		{
			// Only whether the lookup succeeds matters here; flags 0 asks for no extra details,
			// and NameNotFoundException marks the package as absent.
			context.getPackageManager().getPackageInfo(normalizedPackageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LOG.debug("Package " + packageName + " is not installed on the device.");
			return false;
		}

		return true;
	}

	@Override
	public String getVersionName(String packageName) throws InvalidPackageException
	{
		String normalizedPackageName = normalizePackageName(packageName);
		if (normalizedPackageName == null)
		{
			throw new InvalidPackageException("Package name provided is not valid");
		}
		try
		{
			return context.getPackageManager().getPackageInfo(normalizedPackageName, 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LOG.error("Cannot get the version for " + packageName + ". Package is not installed on the device.");
			// A missing package raises the same exception type as a blank name, but with the
			// NameNotFoundException as its cause.
			throw new InvalidPackageException(e);
		}
	}

	@Override
	public String getInstallerPackageName2(String packageName)
	{
		String normalizedPackageName = normalizePackageName(packageName);
		if (normalizedPackageName == null)
		{
			return null;
		}

		try
		{
			// Null can also come from the package manager itself when it records no installer; the
			// IllegalArgumentException it throws for an unknown package is logged and likewise
			// ends in null.
			return context.getPackageManager().getInstallerPackageName(normalizedPackageName);
		}
		catch (IllegalArgumentException e)
		{
			LOG.error("Cannot get application source for " + packageName + ". Package is not installed on the device.");
		}

		return null;
	}

	protected final String normalizePackageName(String packageName)
	{
		// Null, or a name rejected by StringsKt.isBlank, becomes null. Callers turn that into false, an
		// exception or null.
		if ((packageName == null) || StringsKt.isBlank(packageName))
		{
			LOG.debug("Package name is not valid. Skipping...");
			return null;
		}
		return packageName;
	}

	/**
	 * Static holder that exposes the shared class logger through an instance method; COMPANION is
	 * its single instance.
	 */
	public static final class Companion
	{
		private Companion() {}

		public Logger getLOG()
		{
			return LOG;
		}
	}

	public static final Companion COMPANION = new Companion();
}
