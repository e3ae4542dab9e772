/*
 * Binds the startup controller to a real Activity. It hands StartupControllerBase the parsed
 * launch flags, an ActivityNavigator over the same activity and intent, a main-looper scheduler
 * and a string source. The suspending startup work shows a splash screen and waits for it to
 * finish. The final routing runnable is posted to the activity's UI thread, and enrollment is read
 * from the flag that EnrollmentStatus stores.
 */
package app.kickoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.messagebus.MessageListener;
import app.splash.ReadyListener;
import app.splash.SplashScreen;
import app.splash.SplashScreenFactory;
import strings.ContextWrapperHolder;
import app.uri.HandlerScheduler;
import app.util2.ValueLookup;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Controls MobiControl startup
 */
@MessageListener
public class StartupActivity extends StartupControllerBase {

	private final Activity activity;
	private final ValueLookup deviceStorage;

	/**
	 * @param activity          The startup activity being controlled.
	 * @param subscriber        The subscriber to be notified when the startup logic is complete.
	 * @param intent            Data received from the launching activity.
	 * @param deviceStorageFactory Storage used by the startup code.
	 */
	public StartupActivity(Activity activity, ReadyListener subscriber, Intent intent, ValueLookup deviceStorageFactory) {
		// The null dispatcher combined with mask 32 makes the base use Dispatchers.getIO(). Java
		// requires super to come first, so the null checks below run only after the base
		// constructor has already used activity and intent.
		super(
				new HandlerScheduler(new Handler(Looper.getMainLooper())),
				subscriber,
				flagsParser.parseFlags(intent),
				new ActivityNavigator(activity, intent),
				new ContextWrapperHolder(activity),
				null,
				32,
				null);

		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(subscriber, "listener");
		Intrinsics.checkNotNullParameter(deviceStorageFactory, "deviceStorageProvider");
		this.activity = activity;
		this.deviceStorage = deviceStorageFactory;
	}

	@Override
	protected Object startSuspending(Continuation<? super Unit> continuation) {
        // The splash screen is stored through setCancellable and read back from there. When none
        // is created, the method returns Unit at once.
        setCancellable(SplashScreenFactory.create(activity));
		SplashScreen splashScreen = getCancellable();
		Object result;
		if (splashScreen != null) {
			result = splashScreen.awaitCompletion(continuation);
			// The suspension marker is passed up so the coroutine resumes later; any other result
			// is dropped and Unit is returned.
			if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
				return result;
			}
		}

		return Unit.INSTANCE;
	}

	@Override
	public CompletionGate createUiRunner(Runnable runnable) {
		Intrinsics.checkNotNullParameter(runnable, "runnable");
		// The base constructor calls createUiRunner before the activity field is assigned, so the
		// gate reads the activity only inside onComplete, when it is already set.
		return new CompletionGate() {
			@Override
			public void onComplete() {
                getActivity(StartupActivity.this).runOnUiThread(runnable);
			}
		};
	}

	@Override
	protected boolean isDeviceEnrolled() {
		return EnrollmentStatus.isEnrolled(deviceStorage);
	}

	public static final class StartupFlagsParser {

		public StartupFlagsParser(DefaultConstructorMarker marker) {
			this();
		}

		private StartupFlagsParser() {
			super();
		}
		
		public final PackageInstallable parseFlags(Intent intent) {
			if (intent == null) {
				// A null intent gives all four booleans false and empty strings for both text
				// values.
				return new PackageInstallable(false, false, false, false, "", "");
			} else {
				int startedFrom = intent.getIntExtra("startedFrom", 0);
				int agentUpgraded = intent.getIntExtra("agentUpgraded", 0);
				// The first two booleans require action MAIN together with startedFrom 1 or 2
				// respectively. Example: agentUpgraded 2 sets the third boolean true and the
				// fourth false. The string extras are null when they are absent.
				return new PackageInstallable(
						Intrinsics.areEqual("android.intent.action.MAIN", intent.getAction()) && startedFrom == 1,
						Intrinsics.areEqual("android.intent.action.MAIN", intent.getAction()) && startedFrom == 2,
						agentUpgraded != 0,
						agentUpgraded == 1,
						intent.getStringExtra("originatingAgentPackage"),
						intent.getStringExtra("LAUNCH_FROM"));
			}
		}
	}
	
	public static final Activity getActivity(StartupActivity controller) {
		return controller.activity;
	}

	public static final PackageInstallable parseStartupFlags(Intent intent) {
		return flagsParser.parseFlags(intent);
	}

	/**
	 * A single shared parser, used both by the constructor's super call and by parseStartupFlags.
	 */
	public static final StartupFlagsParser flagsParser = new StartupFlagsParser(null);
}
