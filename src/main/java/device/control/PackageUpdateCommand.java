/*
 * System-update command whose install step only logs. After install it broadcasts the intent that
 * the base class builds for the package name. Its intent action and key strings come from the
 * ShutdownQualifier and DeviceQualifier bindings.
 */
package device.control;

import android.content.Context;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.ShebangException;
import app.storage2.PathProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageUpdateCommand extends BaseSystemUpdateCommand {
	private static final Logger LOG = LoggerFactory.getLogger(PackageUpdateCommand.class);
	private final Context context;

	@Inject
	public PackageUpdateCommand(@ShutdownQualifier String intentAction, 
			@DeviceQualifier String intentKey, 
			Context context, 
			PathProvider pathProvider, 
			MessageBus messageBus) {
		super(intentAction, intentKey, context, pathProvider, messageBus);
		this.context = context;
	}

	@Override
	protected void performInstall(String updatePackage) throws ShebangException {
		LOG.debug("No sd-card checking for now");
	}

	@Override
	protected void afterInstall(String packageName) {
		LOG.debug("Package name:{}", packageName);
		// Sent as a broadcast rather than an activity start, so every receiver registered for the
		// action gets the intent.
		context.sendBroadcast(createIntent(packageName));
	}
}
