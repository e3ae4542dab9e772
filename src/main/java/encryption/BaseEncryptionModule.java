/*
 * Base Guice module for the shared encryption wiring: the "__setencryption" script command, the
 * hardware encryption capability snapshot item, the singleton receiver, handler, scheduler and
 * notifier, and the encryption pending-action worker. Subclasses pick the SdCardEncryptionApi
 * implementation by overriding bindDefaultEncryption.
 */
package encryption;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;
import device.snapshot.HardwareEncryptionCapsItem;

public abstract class BaseEncryptionModule extends ActionLaunchModule {
	protected void bindDefaultEncryption() {
		bind(SdCardEncryptionApi.class).to(UnsupportedEncryptionManager.class).in(Singleton.class);
	}

	@Override
	protected void configure() {
		getScriptCommandBinder().addBinding("__setencryption").to(EncryptStorageCommand.class).in(Singleton.class);
		getSnapshotItemBinder().addBinding().to(HardwareEncryptionCapsItem.class);
		bind(MediaMountReceiver.class).in(Singleton.class);
		bind(EncryptionPolicyHandler.class).in(Singleton.class);
		// The pending action that EncryptionPolicyHandler adds opens the dialog with its message's extras.
		getPendingActionWorkerBinder().addBinding(PendingActionType.ENCRYPTION).to(EncryptionDialogFragment.class);
		bind(DelayedTaskScheduler.class).in(Singleton.class);
		bind(EncryptionNotifier.class).in(Singleton.class);
		// Called last so an override takes the place of the default binding rather than adding a
		// second binding for the same type, which Guice would reject.
		bindDefaultEncryption();
	}
}
