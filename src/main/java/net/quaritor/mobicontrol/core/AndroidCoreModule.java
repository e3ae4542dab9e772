/*
 * Binds the agent's Android-side services into Guice, after first applying CoreModule's shared
 * bindings through super.configure. The constructor keeps the caller's Handler and creates three
 * more handlers from BackgroundHandler objects with fixed names. configure hands out all four as
 * fixed instances, one unqualified and three under qualifier annotations. The rest maps interfaces
 * to Android implementations, gives many of them one-per-injector Singleton scope, and adds a
 * Bundle entry to a map of StorageFactory objects keyed by Parcelable subclass.
 */
package net.quaritor.mobicontrol.core;

import app.location.MainLooper;
import app.location.BackgroundHandler;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;
import com.nmwco.mobility.client.sdk.service.MobilityClientService;

import commands.MessageBoxNotifier;

import app.certificate.PackageSignatureVerifier;

import app.util2.CompletionCheck;
import app.util2.FileStreamAccess;
import app.util2.Toggleable;
import app.util2.DeviceStateCheck;
import app.util2.AppEnvironment;
import app.util2.DefaultFileStreams;

import packager.PackageUninstallReceiver;
import packager.PackageEventReceiver;
import packager.PackageRequestFactory;

import app.annotations.ParamBindingQualifier;
import app.annotations.ParamQualifier;

import app.agent.QualifierAnnotation;

import app.uri.TypedStore;
import app.uri.FileUriProvider;
import app.uri.HandlerScheduler;
import app.uri.FileUriFactory;
import app.uri.Scheduler;
import app.uri.UriFactory;
import app.uri.AndroidBundleWrapper;
import app.uri.ParsingUriFactory;

import app.storage2.UriCopier;
import app.storage2.ContentUriCopier;

import app.catalog.detection.SystemFeatures;

import eventlog.DefaultEventLogger;
import eventlog.EventLogger;

import device.control.FileWatcherFactoryImpl;
import device.control.TaskScheduler;

import app.kickoff.EnrollmentStatus;
import ds.message.DsMessageDispatcher;
import app.resources4.StringProvider;
import app.resources4.AndroidStringProvider;
import installer.remove.InstallerAppLaunchController;
import usb.control.UsbUnplugAlertManager;
import usb.control.UnplugAlertProcessor;
import app.keystore.RootDetector;
import app.backup.ParcelableStorageProvider;
import app.backup.StorageFactory;
import app.backup.BundleStorageFactory;
import app.control.AppLauncherScheduler;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;
import net.quaritor.mobicontrol.appcontrol.AndroidIntentLauncher;
import net.quaritor.mobicontrol.appcontrol.AndroidIntentWrapper;
import net.quaritor.mobicontrol.appcontrol.IntentLauncher;
import net.quaritor.mobicontrol.appcontrol.IntentWrapper;
import net.quaritor.mobicontrol.packager.DownloadDescriptorFactory;

public class AndroidCoreModule extends CoreModule {

    /**
     * Source of the package name and the admin ComponentName bound in configure.
     */
    private final Context context;
    /**
     * Caller-supplied handler, handed out as the unqualified Handler.
     */
    private final Handler handler;
    private final Handler locationHandler;
    private final Handler miscTaskHandler;
    private final Handler rcInputHandler;

    /**
     * The three background handlers are created here, before Guice calls configure, so each module
     * instance owns exactly three and every injection of a qualified Handler key gets the same
     * object.
     */
    public AndroidCoreModule(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.locationHandler = new BackgroundHandler("Lbs-Task-Thread").getHandler();
        this.miscTaskHandler = new BackgroundHandler("Misc-Task-Thread").getHandler();
        this.rcInputHandler = new BackgroundHandler("Rc-Input-Thread").getHandler();
    }

    @Override
    protected void configure() {
        // Applies CoreModule's bindings first; a key bound there must not be bound again below,
        // because Guice rejects a second binding of the same key.
        super.configure();

        bind(Handler.class).toInstance(handler);
        // The MainLooper qualifier yields the handler created as Lbs-Task-Thread, not the
        // constructor's handler; ParamBindingQualifier yields the Misc-Task-Thread handler and
        // ParamQualifier the Rc-Input-Thread handler.
        bind(Handler.class).annotatedWith(MainLooper.class).toInstance(locationHandler);
        bind(Handler.class).annotatedWith(ParamBindingQualifier.class).toInstance(miscTaskHandler);
        bind(Handler.class).annotatedWith(ParamQualifier.class).toInstance(rcInputHandler);

        // Any String injected with QualifierAnnotation receives the running app's package name.
        bind(String.class).annotatedWith(QualifierAnnotation.class).toInstance(context.getPackageName());
        // The admin ComponentName points at DeviceAdminAdapter inside this app's package and is
        // built once from the module's Context.
        bind(ComponentName.class).annotatedWith(Admin.class).toInstance(new ComponentName(context, DeviceAdminAdapter.class));
        // Singleton scope gives one instance per injector; unscoped links such as Scheduler,
        // Toggleable and IntentLauncher build a new object on every injection.
        bind(EventLogger.class).to(DefaultEventLogger.class).in(Singleton.class);
        bind(SystemFeatures.class).in(Singleton.class);
        bind(EnrollmentStatus.class).in(Singleton.class);
        bind(DsMessageDispatcher.class).in(Singleton.class);
        bind(Scheduler.class).to(HandlerScheduler.class);
        bind(Toggleable.class).to(AppEnvironment.class);
        bind(CompletionCheck.class).to(DeviceStateCheck.class).in(Singleton.class);
        bind(StringProvider.class).to(AndroidStringProvider.class).in(Singleton.class);
        bind(MessageBoxNotifier.class).in(Singleton.class);
        bind(InstallerAppLaunchController.class).in(Singleton.class);
        bind(IntentLauncher.class).to(AndroidIntentLauncher.class);
        bind(IntentWrapper.class).to(AndroidIntentWrapper.class);
        bind(TypedStore.class).to(AndroidBundleWrapper.class);
        bind(FileUriFactory.class).to(FileUriProvider.class);
        bind(UriFactory.class).to(ParsingUriFactory.class);
        bind(UriCopier.class).to(ContentUriCopier.class);
        bind(PackageRequestFactory.class).to(DownloadDescriptorFactory.class);
        bind(PackageEventReceiver.class).in(Singleton.class);
        bind(PackageUninstallReceiver.class).in(Singleton.class);
        // Self-bindings without a scope, here and for MobilityClientService, only register the
        // class, so each injection constructs a fresh instance.
        bind(PackageSignatureVerifier.class);
        bind(UsbUnplugAlertManager.class).in(Singleton.class);
        bind(UnplugAlertProcessor.class).in(Singleton.class);
        bind(MobilityClientService.class);
        bind(RootDetector.class).in(Singleton.class);
        bind(TaskScheduler.class).to(FileWatcherFactoryImpl.class);
        bind(ParcelableStorageProvider.class).in(Singleton.class);
        bind(AppLauncherScheduler.class).in(Singleton.class);
        // Map multibinding keyed by Parcelable subclass: injecting Map<Class<? extends
        // Parcelable>, StorageFactory> yields a map whose Bundle.class entry is one shared
        // BundleStorageFactory. Another module adding a second Bundle.class entry makes injector
        // creation fail unless duplicates are permitted.
        MapBinder.newMapBinder(binder(), new TypeLiteral<Class<? extends Parcelable>>() {
                }, TypeLiteral.get(StorageFactory.class))
                .addBinding(Bundle.class).to(BundleStorageFactory.class).in(Singleton.class);
        bind(FileStreamAccess.class).to(DefaultFileStreams.class);

    }
}
