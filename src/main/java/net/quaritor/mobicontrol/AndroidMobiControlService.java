/*
 * Android service that turns command intents into MessageType values and runs them one at a time
 * on a single-thread executor against a ConnectionController, which it starts in onCreate and
 * stops in onDestroy. The intent's "params" extra names the command; intents flagged
 * "startForeground" keep the service in the foreground while any such command is queued or
 * running, tracked by foregroundCount. Screen on/off and dock receivers are registered on create
 * and unregistered on destroy. A Handler issues a silent connect whenever a message queued by
 * sendEmptyMessageDelayed fires, and removeMessages cancels pending ones.
 */
package net.quaritor.mobicontrol;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.notification.ForegroundNotificationFactory;

import com.google.common.base.Optional;

import app.control.MessageType;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBundle;

import garvanix.TrimLevelLogger;

/**
 * This is the service entry point for the Android MobiControl Service. This service spawns a thread in which most of the work for the
 * service is carried out.
 */
public class AndroidMobiControlService extends Service implements MobiControlService {

    /**
     * Fixed ID used to start the foreground service.
     *
     * @see #startForeground()
     */
    public static final int FOREGROUND_SERVICE_ID = 0xDEAD1EAD;

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidMobiControlService.class);
    private static final String TAG = AndroidMobiControlService.class.getSimpleName();
    /**
     * Set by registerScreenBroadcastReceiver and cleared on unregister, so the screen receivers
     * are unregistered at most once per registration.
     */
    private boolean isBroadcastReceiverRegistered;

    /**
     * Ignores the message contents: any delivered message triggers CONNECT_SILENT with a null
     * bundle, on this Handler's looper thread rather than on the executor.
     */
    private final Handler handler = new Handler(msg -> {
        AndroidMobiControlService.getMobiControlCore(AndroidMobiControlService.this).handleCommand(
                MessageType.CONNECT_SILENT, null);
        return true;
    });

    /**
     * Number of foreground-flagged commands queued or running; foreground starts on the 0 to 1
     * step and stops when the count returns to 0.
     */
    private final AtomicInteger foregroundCount = new AtomicInteger();

    private final ScreenOffBroadcastReceiver screenOffBroadcastReceiver = new ScreenOffBroadcastReceiver();

    private final ScreenOnBroadcastReceiver screenOnBroadcastReceiver = new ScreenOnBroadcastReceiver();

    private final DockEventBroadcastReceiver dockEventBroadcastReceiver = new DockEventBroadcastReceiver();

    /**
     * A single thread, so commands, start, stop and trim work run one at a time in submission
     * order.
     */
    private final ExecutorService defaultExecutor =
        Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "mobicontrol-service"));

    /**
     * The field is not final so setExecutor can replace it.
     */
    private Executor executor = defaultExecutor;

    /**
     * Every command except the two foreground toggles is forwarded to this controller.
     */
    private final ConnectionController mobiControlServiceJava = new ConnectionController();

    private static IntentFilter createDockEventIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DOCK_EVENT);
        return filter;
    }

    private static IntentFilter createScreenOFFIntentFilter() {

        return new IntentFilter(Intent.ACTION_SCREEN_OFF);
    }

    private static IntentFilter createScreenONIntentFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_ON);
    }

    /**
     * This will return the reference of the service.
     *
     * @param service Service instance
     * @return mobicontrol.
     */
    static ConnectionController getMobiControlCore(final AndroidMobiControlService service) {
        // Static accessor used by the handler callback to reach the controller.
        return service.mobiControlServiceJava;
    }

    private void handleCommand(final Intent intent) {
        executor.execute(() -> onHandleIntent(intent));
    }

    private void handleCommandInForeground(final Intent intent) {
        // getAndIncrement returns the old value: the first command sees 0 and starts foreground; a
        // second arriving while the first is pending sees 1 and skips it. The call runs on the
        // caller's thread, before the task is queued.
        if (foregroundCount.getAndIncrement() <= 0) {
            startForeground();
        }

        executor.execute(() -> {
            try {
                onHandleIntent(intent);
            } finally {
                // In finally so a throwing command still releases its count; with two overlapping
                // commands the first to finish takes 2 to 1 and keeps foreground, the second takes
                // 1 to 0 and stops it.
                if (foregroundCount.decrementAndGet() <= 0) {
                    stopForeground();
                }
            }
        });
    }

    private void onHandleIntent(final Intent intent) {
        final String commandName = intent.getStringExtra("params");
        // An unknown command name yields an absent Optional, which only logs a warning below.
        Optional<MessageType> type = MessageType.forName(commandName);

        if (type.isPresent()) {
            final BaseBundle extras = intent.getExtras();
            final MessageBundle bundle = new MessageBundle();
            if (extras != null) {
                // Only these two flags are copied, each defaulting to false; an intent without
                // extras gives an empty bundle.
                bundle.putBoolean("force", extras.getBoolean("force", false));
                bundle.putBoolean("suppress-unenroll-admin-msg", extras.getBoolean("suppress-unenroll-admin-msg", false));
            }

            // The foreground toggles are handled here and never reach the controller; they do not
            // change foregroundCount.
            if (type.get() == MessageType.SET_FOREGROUND) {
                startForeground();
            } else if (type.get() == MessageType.SET_BACKGROUND) {
                stopForeground();
            } else {
                mobiControlServiceJava.handleCommand(type.get(), bundle);
            }
        } else {
            LOGGER.warn("unsupported service command {}", commandName);
        }
    }

    private synchronized void registerDockBroadcastListener() {
        registerBroadcastReceiver(this.dockEventBroadcastReceiver, createDockEventIntentFilter());
    }

    private void startForeground() {
        startForeground(FOREGROUND_SERVICE_ID, ForegroundNotificationFactory.createForegroundNotification(this));
    }

    private void stopForeground() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A plain Binder with no interface, so bound clients get no methods of this service.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LOGGER.debug("Creating Service");
        registerScreenBroadcastReceiver();
        registerDockBroadcastListener();
        // Start is queued on the executor, so it runs before any command queued afterwards; the
        // controller receives the same executor.
        executor.execute(() -> mobiControlServiceJava.start(this, executor));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGGER.debug("Destroying Service");
        // The screen receivers are unregistered only if the flag is set, while the dock receiver
        // is unregistered unconditionally.
        unregisterScreenBroadcastReceiver();
        unregisterDockBroadcastListener();
        // Stop is queued behind any pending commands. The default executor is shut down only after
        // stop has queued its own work, which still runs.
        executor.execute(() -> {
            mobiControlServiceJava.stop();
            defaultExecutor.shutdown();
        });
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        // A sticky service can be restarted with a null intent; such starts queue no command.
        if (intent != null) {
            final boolean startForeground = intent.getBooleanExtra("startForeground", false);
            if (startForeground) {
                handleCommandInForeground(intent);
            } else {
                handleCommand(intent);
            }
        }
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(final int level) {
        // Logging and the superclass call are queued, so they run after commands already waiting
        // on the executor.
        executor.execute(() -> {
            TrimLevelLogger.logTrimLevel(level, TAG);
            super.onTrimMemory(level);
        });
    }

    void registerBroadcastReceiver(final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter) {
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    protected synchronized void registerScreenBroadcastReceiver() {
        registerBroadcastReceiver(screenOffBroadcastReceiver, createScreenOFFIntentFilter());
        registerBroadcastReceiver(screenOnBroadcastReceiver, createScreenONIntentFilter());
        isBroadcastReceiverRegistered = true;
    }

    @Override
    public void removeMessages() {
        // What value 0 matches the messages sent by sendEmptyMessageDelayed, so this cancels every
        // pending silent connect.
        handler.removeMessages(0);
    }

    @Override
    public void sendEmptyMessageDelayed(final int delay) {
        // Each call adds another message rather than replacing one; each that fires issues its own
        // CONNECT_SILENT.
        handler.sendEmptyMessageDelayed(0, delay);
    }

    protected void setExecutor(final Executor executor) {
        // Affects only tasks submitted afterwards; onDestroy still shuts down defaultExecutor, not
        // the replacement.
        this.executor = executor;
    }

    protected synchronized void unregisterDockBroadcastListener() {
        unregisterReceiver(dockEventBroadcastReceiver);
    }

    protected synchronized void unregisterScreenBroadcastReceiver() {
        if (isBroadcastReceiverRegistered) {
            unregisterReceiver(screenOffBroadcastReceiver);
            unregisterReceiver(screenOnBroadcastReceiver);
            isBroadcastReceiverRegistered = false;
        }
    }
}
