/*
 * Keeps an admin-mode gesture view floating over other windows for as long as this sticky service
 * runs. Creation fetches the injector asynchronously, injects the fields, then posts the view
 * insertion onto the injected handler; the isRunning flag lets a service destroyed in the meantime
 * skip adding it. The view field is non-null only while the view is attached, which is what the
 * configuration and destroy handlers check before touching the window manager.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.google.inject.Injector;

import lockdown.OverlayLayoutFactory;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.admin.AdminModeGestureDelegate;
import net.quaritor.mobicontrol.admin.AdminModeGestureView;

import app.bootstrap.InjectorCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminModeGestureService extends Service {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminModeGestureService.class);

    @Inject
    private Handler handler;
    @Inject
    private AdminModeGestureDelegate adminModeGestureDelegate;
    @Inject
    private OverlayLayoutFactory layoutParamsProvider;

    /**
     * Set true in onCreate and false in onDestroy; read by the posted insertion, which may run
     * after the service has been destroyed.
     */
    private boolean isRunning;
    private AdminModeGestureView adminModeGestureView;
    private WindowManager windowManager;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A non-null view implies injection has finished, so the layout provider is usable here;
        // otherwise there is nothing to relayout.
        if(adminModeGestureView != null) {
            windowManager.updateViewLayout(adminModeGestureView, layoutParamsProvider.createLayoutParams());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isRunning = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        InjectorAccess.getInjectorAsync(
                new InjectorCallback() {
                    @Override
                    public void onInjectorReady(Injector injector) {
                        injector.injectMembers(AdminModeGestureService.this);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addGestureViewToWindow();
                            }
                        });
                    }
                }
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LOGGER.debug("start sticky service for admin gesture");
        // Asks the system to recreate the service after it is killed, which runs onCreate again
        // and re-adds the view.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isRunning = false;
        LOGGER.debug("remove admin gesture view");

        if (adminModeGestureView != null) {
            windowManager.removeView(adminModeGestureView);
        }
    }

    private void addGestureViewToWindow() {
        if (!isRunning) {
            // Don't add the view if the service is stopping
            return;
        }
        adminModeGestureView = new AdminModeGestureView(this, adminModeGestureDelegate);

        try {
            windowManager.addView(adminModeGestureView, layoutParamsProvider.createLayoutParams());
        } catch(SecurityException e) {
            LOGGER.error("No permission to add views to WINDOW_SERVICE", e);
            // Clearing the field keeps onDestroy, triggered by stopSelf, from removing a view that
            // was never attached.
            adminModeGestureView = null;
            stopSelf();
        }
    }
}
