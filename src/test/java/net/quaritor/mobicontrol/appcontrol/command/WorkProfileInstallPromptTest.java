package net.quaritor.mobicontrol.appcontrol.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.google.inject.Injector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.crossprofile.CrossProfileCommandTest;
import garvanix.StubApplicationStateWrapper;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.appcontrol.AfwManagedProfileAppInstallationActivityProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "install APK" on an Android 11 work profile (the registry's Afw100 installation manager there): the APK goes
 * to the platform's package installer in a session; when the installer answers that the user must confirm, the
 * agent posts a notification (under the APK's package name), whose tap opens the agent's invisible installation
 * screen (AfwManagedProfileAppInstallationActivityProxy); that screen opens the installer's confirmation and finishes
 * once the installer returns; the installer's success ends the session, takes the notification away and answers the
 * command OK (the command waits for the installer's answer, up to fifteen minutes). When the session goes while the
 * confirmation is open, without the installer's result, the screen finishes and the install ends, its notification
 * gone, and the command answers FAILED.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileInstallPromptTest {
    @Test
    public void anInstallThatNeedsTheUserIsConfirmedThroughTheNotification() throws Exception {
        Injector injector = CrossProfileCommandTest.workProfileInjector();
        Context app = RuntimeEnvironment.getApplication();
        // an APK that the package manager reads (aapt's, manifest only: package com.example.workapp)
        File apk = new File(app.getFilesDir(), "example-workapp.apk");
        try (InputStream in = WorkProfileInstallPromptTest.class.getResourceAsStream("example-workapp.apk")) {
            Files.copy(in, apk.toPath());
        }
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();

        FutureTask<ScriptResult> install = install(injector, apk);
        long deadline = System.currentTimeMillis() + 20_000;
        while (installer.getAllSessions().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, installer.getAllSessions().size());
        int session = installer.getAllSessions().get(0).getSessionId();

        // the installer asks for the user's confirmation
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        app.sendBroadcast(complete(app, session, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(posted.get(0), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification("com.example.workapp".hashCode()));
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(AfwManagedProfileAppInstallationActivityProxy.class.getName(), tapped.getComponent().getClassName());

        // the screen finds the work profile's injector as it finds the agent's
        InjectorAccess.setApplicationState(new StubApplicationStateWrapper() {
            @Override public boolean hasInjector() { return true; }
            @Override public boolean isInjectorReady() { return true; }
            @Override public Injector getInjector() { return injector; }
        });
        try {
            AfwManagedProfileAppInstallationActivityProxy screen =
                    Robolectric.buildActivity(AfwManagedProfileAppInstallationActivityProxy.class, tapped).setup().get();
            Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(confirm.getAction(), opened.getAction());
            shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, null);
            assertTrue(screen.isFinishing());

            // the installed session ends the install: its notification goes
            app.sendBroadcast(complete(app, session, PackageInstaller.STATUS_SUCCESS));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
            assertEquals(ScriptResult.OK, install.get(20, TimeUnit.SECONDS));

            // A second install, of an APK whose package name can't be read, whose session goes while the confirmation
            // is open, with no result from the installer (AfwAppInstallationCheckManager checks it every second): the
            // screen finishes and the install ends, its notification gone.
            File unreadable = new File(app.getFilesDir(), "example-app.apk");
            try (FileOutputStream out = new FileOutputStream(unreadable)) {
                out.write(new byte[] {1, 2, 3});
            }
            install = install(injector, unreadable);
            deadline = System.currentTimeMillis() + 20_000;
            while (installer.getAllSessions().size() < 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            int second = installer.getAllSessions().stream().mapToInt(PackageInstaller.SessionInfo::getSessionId)
                    .filter(id -> id != session).findFirst().getAsInt();
            app.sendBroadcast(complete(app, second, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, confirm));
            shadowOf(Looper.getMainLooper()).idle();
            posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, posted.size());
            screen = Robolectric.buildActivity(AfwManagedProfileAppInstallationActivityProxy.class,
                    shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
            installer.abandonSession(second);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(screen.isFinishing());
            deadline = System.currentTimeMillis() + 20_000;
            while (!shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty()
                    && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
            assertEquals(ScriptResult.FAILED, install.get(20, TimeUnit.SECONDS));
        } finally {
            InjectorAccess.setApplicationState(new StubApplicationStateWrapper());
        }
    }

    /** The "install" script command, run as scripts run, off the main thread: it answers once the install ends. */
    private static FutureTask<ScriptResult> install(Injector injector, File apk) {
        FutureTask<ScriptResult> install = new FutureTask<>(
                () -> injector.getInstance(ScriptService.class).execute("install " + apk.getAbsolutePath()));
        Thread thread = new Thread(install, "install");
        thread.setDaemon(true);
        thread.start();
        return install;
    }

    /** The installer's answer to the committed session, as the platform sends it. */
    private static Intent complete(Context app, int session, int status) {
        return new Intent("net.quaritor.mobicontrol.INSTALL_COMPLETE").setPackage(app.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, session);
    }
}
