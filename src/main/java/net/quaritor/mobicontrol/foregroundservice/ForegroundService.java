/*
 * Keeps the process in foreground mode behind a notification, driven by four intent actions sent
 * to onStartCommand. Plain start requests are counted. When stop requests bring the count to zero
 * and no wake lock is held, shutdown is posted 30 seconds ahead on a Handler, and any later start
 * cancels it. The doze-exemption start takes a partial wake lock and enters foreground mode
 * without touching the count. Its stop releases the lock and stops at once only when no counted
 * requests remain. All state lives in plain fields of the one service instance.
 */
package net.quaritor.mobicontrol.foregroundservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import app.notification.ForegroundNotificationFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import garvanix.TrimLevelLogger;

public class ForegroundService extends Service {

	private static final Logger LOGGER = LoggerFactory.getLogger(ForegroundService.class);

	/**
	 * Id of the foreground notification passed to startForeground.
	 */
	private static final int FOREGROUND_SERVICE = 0xDEAD1EAD;
	/**
	 * Delay in milliseconds before a scheduled stop runs, so 30 seconds.
	 */
	private static final int FOREGROUND_SERVICE_SHUTDOWN_TIMEOUT = 30000;

	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructs the
	 * service. Every removeCallbacksAndMessages(null) below clears all its pending work, including
	 * serviceStopper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Outstanding STARTFOREGROUND_ACTION requests; reset to 0 whenever a stop takes it to zero or
	 * below.
	 */
	private int foregroundServiceRequests;
	private boolean isForegroundRunning;
	private boolean isWakeLockRunning;
	private PowerManager.WakeLock wakeLock;

	public static final String STARTFOREGROUND_ACTION =
			"net.quaritor.mobicontrol.foregroundservice.action.startforeground";
	public static final String STOPFOREGROUND_ACTION =
			"net.quaritor.mobicontrol.foregroundservice.action.stopforeground";
	public static final String STARTFOREGROUND_DOZEEXEMPTION_ACTION =
			"net.quaritor.mobicontrol.foregroundservice.action.startforeground_dozeexemption";
	public static final String STOPFOREGROUND_DOZEEXEMPTION_ACTION =
			"net.quaritor.mobicontrol.foregroundservice.action.stopforeground_dozeexemption";

	/**
	 * Posted by stopServiceWithDelay; it runs only if no start action cancels it within the
	 * timeout.
	 */
	private final Runnable serviceStopper = new Runnable() {
		@Override
		public void run() {
			LOGGER.debug("Foreground service stopped");
			isForegroundRunning = false;
			stopForeground(true);
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START_STICKY lets the system restart the service with a null intent, which is treated as
		// having no action and is ignored.
		String action = (intent == null) ? "" : intent.getAction();
		if (!action.isEmpty()) {
			LOGGER.debug("Action {}, isWakeLockRunning {}, isForegroundRunning {}, req {}",
					action, isWakeLockRunning, isForegroundRunning, foregroundServiceRequests);

			switch (action) {
				case STARTFOREGROUND_ACTION:
					processStartForegroundAction();
					break;
				case STOPFOREGROUND_ACTION:
					processStopForegroundAction();
					break;
				case STARTFOREGROUND_DOZEEXEMPTION_ACTION:
					processStartForegroundWithDozeExceptionAction();
					break;
				case STOPFOREGROUND_DOZEEXEMPTION_ACTION:
					processStopForegroundWithDozeExceptionAction();
					break;
				default:
					LOGGER.debug("Unknown action");
					break;
			}
		}
		return START_STICKY;
	}


	@Override
	public void onTrimMemory(final int level) {
		TrimLevelLogger.logTrimLevel(level, this.getClass().getSimpleName());
		super.onTrimMemory(level);
	}

	private void acquireWakeLock() {
		isWakeLockRunning = true;
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off. It is acquired without a
		// timeout and held until processStopForegroundWithDozeExceptionAction releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobiControl:DozeExemptionServiceWakeLock");
		if (wakeLock != null) {
			wakeLock.acquire();
			LOGGER.debug("WakeLock acquired");
		}
	}

	private void processStartForegroundAction() {
		foregroundServiceRequests++;
		// Cancels a pending delayed stop, so a start arriving within 30 seconds of the last stop
		// keeps the service alive.
		handler.removeCallbacksAndMessages(null);
		if (!isForegroundRunning) {
			startForegroundService();
		}
	}

	private void processStartForegroundWithDozeExceptionAction() {
		handler.removeCallbacksAndMessages(null);
		if (!isWakeLockRunning) {
			acquireWakeLock();
		}
		if (!isForegroundRunning) {
			startForegroundService();
		}
	}

	private void processStopForegroundAction() {
		foregroundServiceRequests--;
		// Example: two starts give 2. The first stop leaves 1 and nothing happens. The second
		// reaches 0 and schedules the delayed stop. A surplus stop that reaches -1 is reset to 0.
		if (foregroundServiceRequests <= 0) {
			if (isForegroundRunning) {
				// While a doze-exemption wake lock is held, no stop is scheduled; shutdown is left
				// to the doze-exemption stop action.
				if (!isWakeLockRunning) {
					LOGGER.debug("Foreground service stop with delay");
					stopServiceWithDelay();
				}
			}
			foregroundServiceRequests = 0;
		}

	}

	private void processStopForegroundWithDozeExceptionAction() {
		isWakeLockRunning = false;
		if (wakeLock != null) {
			LOGGER.debug("WakeLock released");
			wakeLock.release();
			wakeLock = null;
		}

		// With counted requests still open, the service stays in foreground mode. Their last stop
		// then schedules the delayed stop, because the wake lock flag is now false.
		if (foregroundServiceRequests == 0) {
			isForegroundRunning = false;
			LOGGER.debug("Foreground service stopped");
			stopForeground(true);
			stopSelf();
		}
	}

	private void startForegroundService() {
		LOGGER.debug("Foreground mode starting");
		try {
			startForeground(FOREGROUND_SERVICE,
					ForegroundNotificationFactory.createForegroundNotification(this));
			isForegroundRunning = true;
			LOGGER.debug("Foreground mode started");
		} catch (SecurityException e) {
			LOGGER.error("Unable to start foreground service, exception : {}", e.getMessage());
		}
	}

	private void stopServiceWithDelay() {
		// Drops any earlier pending stopper, so only one delayed stop is queued at a time.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(serviceStopper, FOREGROUND_SERVICE_SHUTDOWN_TIMEOUT);
	}
}
