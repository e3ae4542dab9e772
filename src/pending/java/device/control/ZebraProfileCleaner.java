/*
 * Persistency task that uses the Zebra MX framework to set up or remove a persisted APK in a fixed
 * enterprise directory. Enabling creates a temp folder, runs copyApk for it and the base
 * directory, opens permissions on the folder and the APK, and submits an MX XML profile named by
 * the instance. It checks for interruption between steps, and the temp folder is cleaned up
 * whenever it was created. Resetting submits a removal profile and, when the response reports
 * success, deletes the APK with a shell rm. Reset failures are only logged, while enable failures
 * are thrown as ResetFailedException.
 */
package device.control;

import com.google.inject.Inject;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.control.CommandRunner;
import app.zebra.ZebraMxFrameworkClient;
import app.zebra.ZebraXmlParser;
import app.util2.ApplicationInfoAccessor;
import xml.XmlProcessingException;

public class ZebraProfileCleaner implements PersistencyTask {
	private static final Logger LOG = LoggerFactory.getLogger(ZebraProfileCleaner.class);

	/**
	 * Appended to the temp folder path to form the APK path given to the enable profile.
	 */
	static final String TEMP_APK_NAME = "MobiControlTemp.apk";
	private static final String ZEBRA_PROFILE_FILE = "remove_zebra_profile.xml";
	private static final String RM_COMMAND_FORMAT = "rm %s";
	private static final String BASE_DIR = "/enterprise/usr/mobicontrol/";
	
	/**
	 * Template file name for the enable profile; buildTempApkPath resolves it and formats the
	 * result.
	 */
	private final String instanceName;
	private final CommandRunner shell;
	private final ZebraMxFrameworkClient xmlProcessor;
	private final ZebraXmlParser fileUtil;
	private final ApplicationInfoAccessor pathProvider;
	private final ApkPersistor tempFolder;

	@Inject
	public ZebraProfileCleaner(@PersistencyXmlName String instanceName, CommandRunner shell, ZebraMxFrameworkClient xmlProcessor,
							   ApkPersistor tempFolder, ZebraXmlParser fileUtil, ApplicationInfoAccessor pathProvider) {
		this.shell = shell;
		this.xmlProcessor = xmlProcessor;
		this.tempFolder = tempFolder;
		this.instanceName = instanceName;
		this.fileUtil = fileUtil;
		this.pathProvider = pathProvider;
	}

	private void removePersistedXml(String xmlPath) throws ResetException, XmlProcessingException {
		LOG.debug("removing previously persisted xml {}", instanceName);
		// The APK is deleted only on a successful MX response, so a failed removal profile leaves
		// it in place.
		if (processXmlFile(xmlPath)) {
			String command = String.format(RM_COMMAND_FORMAT, getBaseDirectory() + "MobiControl.apk");
			shell.run(command);
		}
	}

	@Override
	public void resetPersistency() {
		LOG.debug("reset immortality - begin");
		try {
			String xml = resolvePath(ZEBRA_PROFILE_FILE);
			removePersistedXml(xml);
		} catch (ResetException | XmlProcessingException e) {
			LOG.error("error message: {}", e.getMessage(), e);
		}

		LOG.debug("reset immortality - done");
	}

	@Override
	public void enablePersistency() throws ResetFailedException {
		String tempFolderPath = null;
		// the result of the cleanup is ignored when copying the apk bails out
		boolean tempFolderDeleted = true;
		try {
			tempFolderPath = tempFolder.createTempFolder();
			// Returns early without an exception; the finally block still runs the cleanup.
			if (!tempFolder.copyApk(tempFolderPath, getBaseDirectory())) {
				LOG.error("bail out ...");
				return;
			}

			// Called between steps so a pending interruption stops work before the next shell or
			// MX call; its InterruptedException goes to the catch below.
			tempFolder.checkInterrupted();
			setFolderOwnership(tempFolderPath);

			tempFolder.checkInterrupted();
			setApkOwnership();

			tempFolder.checkInterrupted();
			String path = buildTempApkPath(tempFolderPath);
			// A failed MX response is not treated as an error here; it only skips the debug line.
			if (processXmlFile(path)) {
				LOG.debug("({}) Process xml successful", instanceName);
			}

			tempFolder.checkInterrupted();
		} catch (InterruptedException | IOException | ResetException | XmlProcessingException e) {
			LOG.error("", e);
			if (e instanceof InterruptedException) {
				// Catching InterruptedException clears the thread's interrupt flag, so it is set
				// again for code further up the stack.
				Thread.currentThread().interrupt();
			}
			// Only the cause's message is kept in the new exception; the full exception is logged
			// just above.
			throw new ResetFailedException("failed to enable persistency: " + e.getMessage());
		}  finally {
			if (tempFolderPath != null) {
				tempFolderDeleted = tempFolder.cleanupTempFolder(tempFolderPath);
			}
		}
		// Reached only when no exception was thrown above; a failed cleanup is reported here.
		if (!tempFolderDeleted) {
			throw new ResetFailedException("failed to delete temp folder file " + tempFolderPath);
		}
	}

	/**
	 * Overridable base directory; copyApk, setApkOwnership and removePersistedXml all use it.
	 */
	protected String getBaseDirectory() {
		return BASE_DIR;
	}

	protected String resolvePath(String fileName) throws ResetException {
		return fileUtil.getFilePath(fileName);
	}

	protected String buildTempApkPath(String tempFolder) throws ResetException {
		// The resolved path is the format string, with the package name and the temp APK path as
		// arguments; String.format ignores extra arguments, so a path without specifiers comes
		// back unchanged.
		return String.format(resolvePath(instanceName), pathProvider.getPackageName(),  tempFolder + TEMP_APK_NAME);
	}

	protected void setApkOwnership() {
		LOG.debug("set ownership for the apk file");
		// Runs a recursive chmod 777 on the APK in the base directory through the shell runner;
		// the command's result is not read.
		String command = String.format("chmod -R 777 %s", getBaseDirectory() + "MobiControl.apk");
		shell.run(command);
	}

	protected void setFolderOwnership(String tempFolder) {
		LOG.debug("set ownership for the tempFolder folder");
		String command = String.format("chmod -R 777 %s", tempFolder);
		shell.run(command);
	}
	
	protected boolean isResponseSuccess(String response) throws ResetException {
		return ZebraXmlParser.isSuccessResponse(response);
	}

	/**
	 * Sends the file to the MX framework, logs the response at debug level, and returns whether
	 * ZebraXmlParser judges it a success.
	 */
	protected boolean processXmlFile(String fileName) throws ResetException, XmlProcessingException {
		String response = xmlProcessor.processXML(fileName);
		LOG.debug("response XML : {}", response);
		return isResponseSuccess(response);
	}


}
