package app.keystore;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import device.control.LifecycleListener;
import device.control.TaskScheduler;

/**
 * When the device is rooted, the system places su binary in the 
 * /system/xbin folder. RootDetector tracks changes in this folder
 * and forces DS to request a snapshot from the agent
 * 
 *
 */
public class RootDetector {
	private static final String SU_DIR = "/system/xbin";
	private static final String SU_BINARY = "su";
	private static final Logger LOG = LoggerFactory.getLogger(RootDetector.class);
	
	private final LifecycleListener watcher;
	private final MessageBus eventBus;

	@Inject
	public RootDetector(final TaskScheduler scheduler, MessageBus messageBus) {
		// Watching starts in the constructor. Any change to su in that folder sends a device info
		// request on the bus.
		watcher = scheduler.schedule(SU_DIR, SU_BINARY, this::onChange);
		eventBus = messageBus;
	}

	private void onChange() {
		reportRooting();
	}

	private void reportRooting() {
		LOG.debug("[onEvent] - possible device rooting occurred, send snapshot to DS");
		// Sent on every change, with no check for repeats.
		eventBus.send(Message2.create("net.quaritor.mobicontrol.SEND_DEVICE_INFO"));
	}

	public void start() {
		watcher.onStop();
	}

	public void stop() {
		watcher.onStart();
	}
}
