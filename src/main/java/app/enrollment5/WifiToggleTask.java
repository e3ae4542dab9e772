/*
 * Switches Wi-Fi on or off from the second queue value and records the requested state in a static
 * field that other code can read through getWifiState; the first queue value is discarded.
 */
package app.enrollment5;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.TransientStore;
import eventlog.EventLogger;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import strings.StringKey;
import strings.StringRetriever;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wifi.WifiController;

/**
 * Processes requests to enable / disable Wifi.
 *
 */
public class WifiToggleTask extends BaseTask {
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_DISABLED = 1;
    public static final int STATE_ENABLED = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiToggleTask.class);
    /**
     * Shared by all instances; STATE_UNKNOWN until some instance's send runs, then the last
     * requested state rather than a reading from the device.
     */
    private static int wifiState = STATE_UNKNOWN;
    private final WifiController wifiManager;
    private final StringRetriever messages;

    public WifiToggleTask(final WifiController wifiManager, final StringRetriever messages, final EventLogger statusReporter) {
        super(statusReporter);
        this.wifiManager = wifiManager;
        this.messages = messages;
    }

    public static int getWifiState() {
        return wifiState;
    }

    /**
     * Trims and compares case-sensitively: " 1 " and "true" give true, "TRUE" and "yes" give
     * false. The flag must not be null.
     */
    private static boolean parseBooleanFlag(String flag) {
        return "1".equals(flag.trim()) || "true".equals(flag.trim());
    }

    /**
     * Records the requested state before Wi-Fi is actually switched.
     */
    private static synchronized void setWifiState(boolean on) {
        wifiState = on ? STATE_ENABLED : STATE_DISABLED;
    }

    @Override
    public void send(Queue<String> queue, TransientStore transientStore, ActionListener listener, EnrollmentEnvironment environment) {
        queue.poll(); // the first value is not used
        boolean on = parseBooleanFlag(queue.poll());
        LOGGER.debug("[executeTask] Setting Wi-Fi to {}", on);
        setWifiState(on);
        wifiManager.setWifiEnabled2(on);
        reportSuccess(messages.getString(StringKey.SETTING_WIFI_IS_DONE));
        LogRegistry.register(new LogEntry("ToggleWifiOn", true));
        listener.onSuccess();
    }
}
