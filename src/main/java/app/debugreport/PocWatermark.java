/*
 * Shows and reports a watermark message read from a packaged asset whose name depends on the
 * build's pentest and forced-debug flags. Only the first line of the asset is read, once, and then
 * cached. An empty or missing message disables both the watermark view and the periodic notice.
 * createWatermarkView inflates a rotated text overlay. sendPocMessage runs on each snapshot-sent
 * bus event and sends a custom log message at most once every 360 minutes while device admin is
 * active and the connection is up.
 */
package app.debugreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.BuildConfigConstants;
import app.util2.StreamOpener;
import app.util2.StringUtils;
import comm.messages.LogEventType;
import communication.ConnectionController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class PocWatermark {

    private static final String POC_MESSAGE_FILE = "pocMessage.txt";
    private static final String PENTEST_MESSAGE_FILE = "pentestMessage.txt";
    private static final String FORCED_DEBUG_MESSAGE_FILE = "forcedDebugMessage.txt";
    private static final float WATERMARK_ROTATION = -45;
    private static final int SEND_INTERVAL_MINUTES = 360;
    private static final Logger LOG = LoggerFactory.getLogger(PocWatermark.class);

    private final Context context;
    private final MessageBus messageSender;
    private final ConnectionController connectionManager;
    private final DeviceAdministrationManager adminManager;
    private final BuildConfigConstants debugSettings;
    private final StreamOpener assetReader;
    /**
     * Epoch milliseconds of the last notice. The initial 0 makes the next eligible event send at
     * once, because the elapsed minutes are then far above the interval.
     */
    private long lastSentTime;
    private Optional<String> cachedMessage;

    @Inject
    public PocWatermark(Context context,
                        MessageBus messageSender,
                        ConnectionController connectionManager,
                        DeviceAdministrationManager adminManager,
                        StreamOpener assetReader,
                        BuildConfigConstants debugSettings) {
        this.context = context;
        this.messageSender = messageSender;
        this.connectionManager = connectionManager;
        this.adminManager = adminManager;
        this.assetReader = assetReader;
        this.debugSettings = debugSettings;
        this.lastSentTime = 0;
        this.cachedMessage = Optional.absent();
    }

    private String readPocMessage() {
        String message = "";
        try {
            String line;
            // Only the first line of the asset is used; an empty asset yields null here, which
            // becomes the empty message.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.assetReader.open(getMessageAssetName())))) {
                line = reader.readLine();
            }
            message = line == null ? "" : line;
        } catch (IOException e) {
            LOG.info("no PoC asset", e);
        }
        LOG.debug("pocMessage: {}", message);
        return message;
    }

    private String getMessage(){
        if(!cachedMessage.isPresent()){
            // The result, empty or not, is cached, so the asset is read at most once per instance.
            // With the singleton binding in WatermarkUiModule, that is once per injector.
            cachedMessage = Optional.of(readPocMessage());
        }
        return cachedMessage.get();
    }

    String getMessageAssetName() {
        // Pentest takes precedence over forced debug; with neither flag set, the default asset is
        // used.
        if(debugSettings.isPentest()){
            return PENTEST_MESSAGE_FILE;
        }
        if(debugSettings.isForcedDebug()){
            return FORCED_DEBUG_MESSAGE_FILE;
        }
        return POC_MESSAGE_FILE;
    }

    public Optional<View> createWatermarkView() {
        String pocMessage = getMessage();
        if (StringUtils.isNullOrEmpty(pocMessage)) {
            return Optional.absent();
        }

        View view = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.watermark_poc, null);
        TextView textView = (TextView)view.findViewById(R.id.poc_text);
        // Rotates the text by -45 degrees, which is 45 degrees counterclockwise on screen.
        textView.setRotation(WATERMARK_ROTATION);
        textView.setText(pocMessage);

        return Optional.of(view);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.SNAPSHOT_SENT"))
    public synchronized void sendPocMessage() {
        if (StringUtils.isNullOrEmpty(getMessage())) {
            return;
        }

        LOG.info(context.getString(R.string.msg_poc_agent));
        if (adminManager.isAdminActive()) {
            if (connectionManager.isConnected()) {
                long nowTime = System.currentTimeMillis();
                // Whole elapsed minutes are compared. After a send at 12:00, an event at 17:59
                // gives 359 and is skipped, while one at 18:00 gives 360 and sends.
                if (TimeUnit.MILLISECONDS.toMinutes(nowTime - lastSentTime) >= SEND_INTERVAL_MINUTES) {
                    // The sent text is the msg_poc_agent string resource, not the asset message;
                    // the asset only decides whether anything is sent.
                    messageSender.sendMessage(DsMessage.create(context.getString(R.string.msg_poc_agent), LogEventType.CUSTOM_MESSAGE));
                    lastSentTime = nowTime;
                }
            }
        } else {
            // Losing admin resets the timer, so the notice goes out on the first connected event
            // after admin becomes active again.
            lastSentTime = 0;
        }
    }
}
