/*
 * Profile cleaner that fixes where the agent APK files live. The base directory is the injected
 * storage directory plus a separator. The temp-APK path comes from formatting the resolved
 * template with the package name, a temp file in the given directory and the installed file in the
 * base directory.
 */
package device.control;

import com.google.inject.Inject;

import agent.storage.StorageDirectory;

import app.control.ShellExecutor;
import app.util2.ApplicationInfoAccessor;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;

import java.io.File;

public class ApkDeployer extends ZebraProfileCleaner {

	private final String pathTemplate;
	private final String installDirectory;
	private final ApplicationInfoAccessor deviceInfo;

	@Inject
	public ApkDeployer(@AdminWipeBinding final String template,
				@StorageDirectory String directory,
				final ShellExecutor shell,
				final ZebraMxFrameworkClient mxFrameworkClient,
				final ApkPersistor apkPersistor,
				final ZebraXmlParser profileXmlParser,
				final ApplicationInfoAccessor deviceInfo) {
		super(template, shell, mxFrameworkClient, apkPersistor, profileXmlParser, deviceInfo);
		this.pathTemplate = template;
		this.installDirectory = directory;
		this.deviceInfo = deviceInfo;
	}

	@Override
	protected String getBaseDirectory() {
		return installDirectory + File.separatorChar;
	}

	@Override
	protected String buildTempApkPath(final String directory) throws DeploymentException {
		// The directory argument is joined without a separator, so it must already end in one, as
		// getBaseDirectory's result does; the template receives package name, temp path and
		// install path in that order.
		return String.format(resolvePath(pathTemplate), deviceInfo.getPackageName(), directory + "MobiControlTemp.apk", getBaseDirectory() + "MobiControl.apk");
	}

}
