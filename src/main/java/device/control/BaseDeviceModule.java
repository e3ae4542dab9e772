/*
 * Guice configuration shared by the concrete device modules. It binds the running platform SDK
 * level under the SdkVersion qualifier and keeps one WakeUpScheduler and one TordaRiaMonitor per
 * injector. It picks the partial wake-lock and power-manager screen-waker implementations and
 * registers script commands under the names used to invoke them. Subclasses call super.configure()
 * first and then add vendor bindings, so each name registered here is present for them too.
 */
package device.control;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.pending.PendingActionType;
import app.keystore.UnlockPendingAction;
import commands.AgentModeCommand;
import commands.SendDsMessageCommand;
import commands.SendInfoCommand;
import commands.SendIntentCommand;
import commands.TurnOffCommand;
import connectivity.RadioEnableCommand;
import device.snapshot.SELinuxVersionItem;
import communication.PartialWakeLockControl;
import communication.WakeLockControl;
import usb.control.UnplugAlertCommand;
import wakeup.PowerManagerScreenWaker;
import wakeup.ScreenWaker;
import wakeup.WakeScheduleCommand;
import wakeup.WakeUpScheduler;

import com.google.inject.Singleton;

public abstract class BaseDeviceModule extends ActionLaunchModule {
	
    @Override
    protected void configure() {
    	// Build.VERSION.SDK_INT is read once, when the injector is built, and anything injecting
    	// an @SdkVersion Integer gets that fixed value.
    	bind(Integer.class)
                .annotatedWith(SdkVersion.class)
                .toInstance(Build.VERSION.SDK_INT);
    	bind(WakeUpScheduler.class).in(Singleton.class);
    	bind(TordaRiaMonitor.class).in(Singleton.class);
    	bind(WakeLockControl.class).to(PartialWakeLockControl.class);
    	bind(ScreenWaker.class).to(PowerManagerScreenWaker.class);

        // Each command is Singleton-scoped, so one instance per injector serves every invocation
        // of its name, and any field a command keeps is shared across runs.
        getScriptCommandBinder()
                .addBinding("lock")
                .to(LockScreenCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("sendintent")
                .to(SendIntentCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("setradioenable")
                .to(RadioEnableCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("__wake_schedule")
                .to(WakeScheduleCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("sendinfo")
                .to(SendInfoCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("senddsmessage")
                .to(SendDsMessageCommand.class)
                .in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("__usbunplugalert")
                .to(UnplugAlertCommand.class)
                .in(Singleton.class);
		getScriptCommandBinder()
				.addBinding("reset")
				.to(RestartCommand.class)
				.in(Singleton.class);
    	getScriptCommandBinder()
                .addBinding("turnoff")
                .to(TurnOffCommand.class)
                .in(Singleton.class);
    	// Unlike the commands, this worker has no scope, so Guice builds a new UnlockPendingAction
    	// each time one is provided for the credential-storage unlock type.
    	getPendingActionWorkerBinder()
                .addBinding(PendingActionType.CREDENTIAL_STORAGE_UNLOCK)
                .to(UnlockPendingAction.class);

    	// Added to the snapshot item set without a key, next to whatever items other modules
    	// contribute.
    	getSnapshotItemBinder().addBinding().to(SELinuxVersionItem.class).in(Singleton.class);
        getScriptCommandBinder()
                .addBinding("agent_mode")
                .to(AgentModeCommand.class)
                .in(Singleton.class);
    }

}
