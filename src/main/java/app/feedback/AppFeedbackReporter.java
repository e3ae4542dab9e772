/*
 * Forwards keyed app-state reports from apps to the server and keeps unsent reports in a local
 * store. storeOfflineFeedback drops reports for packages missing from the app catalog, serialises
 * the rest to JSON and tries to send them; if the send is refused, they are inserted into the
 * store. When the bus announces that the device connection is ready, all stored rows are sent in
 * one batch and deleted only if the sender accepted the batch. An agent wipe clears the store.
 */
package app.feedback;

import android.util.ArrayMap;

import androidx.enterprise.feedback.ReceivedKeyedAppState;

import com.google.gson.GsonBuilder;
import com.google.inject.Inject;

import app.remotecontrol.ServerVersionStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscriptions;
import app.messagebus.Subscription;

import app.version.SyveTroAppInfo;

@Subscriber
public class AppFeedbackReporter {
    private static final Logger LOG = LoggerFactory.getLogger(AppFeedbackReporter.class);

    /**
     * Minimum server version; below it, storeOfflineFeedback neither sends nor stores anything.
     */
    private static final SyveTroAppInfo serverVersion = SyveTroAppInfo.of(15, 5);

    /**
     * Every ; in the JSON text is replaced with |, including any inside string values; for
     * example, {"data":"a;b"} is sent as {"data":"a|b"}.
     */
    private static final CharSequence FIELD_SEPARATOR = ";";
    private static final CharSequence RECORD_SEPARATOR = "|";

    private final AppFeedbackStore feedbackStore;
    private final AppFeedbackSender dsSender;
    private final AppCatalogCache appCatalog;
    private final ServerVersionStore serverInfo;

    @Inject
    public AppFeedbackReporter(
            AppFeedbackStore feedbackStore,
            AppFeedbackSender dsSender,
            AppCatalogCache appCatalog,
            ServerVersionStore serverInfo) {
        this.feedbackStore = feedbackStore;
        this.dsSender = dsSender;
        this.appCatalog = appCatalog;
        this.serverInfo = serverInfo;
    }

    /**
     * serializeNulls writes null fields as JSON null, so each record carries all six keys even
     * when message or data is missing.
     */
    private static String toJson(Collection<AppFeedback> feedback) {
        return new GsonBuilder().serializeNulls().create()
                .toJsonTree(feedback).toString();
    }

    private static AppFeedback toFeedback(ReceivedKeyedAppState source) {
        return new AppFeedback(source.getTimestamp(), source.getKey(),
                source.getSeverity(), source.getMessage(),
                source.getData(), source.getPackageName());
    }

    /**
     * Keeps the input order; items whose package has no catalog entry are dropped without logging.
     */
    private List<AppFeedback> filterKnownFeedback(Collection<ReceivedKeyedAppState> input) {
        List<AppFeedback> result = new ArrayList<>(input.size());
        for (ReceivedKeyedAppState item : input) {
            if (appCatalog.getEntryByAppId(item.getPackageName()) != null) {
                result.add(toFeedback(item));
            }
        }
        return result;
    }

    /**
     * The stored server version is split on dots before it is compared with 15.5; for example,
     * 15.4.2 returns true and 15.5.0 returns false.
     */
    private boolean isServerTooOld() {
        return !SyveTroAppInfo.parse(serverInfo.getServerVersion(), "\\.").isAtLeast(serverVersion);
    }

    private boolean sendToDs(Collection<AppFeedback> pending) {
        String data = toJson(pending)
                .replace(FIELD_SEPARATOR, RECORD_SEPARATOR);
        LOG.debug("App feedback: {}", data);
        // True means the sender had a device id and a connection and handed the message on; there
        // is no confirmation from the server.
        return dsSender.sendFeedback(data);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void syncPendingFeedback() {
        LOG.debug("Agent connected, syncing feedback...");
        ArrayMap<Integer, AppFeedback> pending = feedbackStore.loadAll();
        if (pending.size() > 0) {
            // Only the ids loaded above are deleted, and only after a successful send. After a
            // failure every row stays for the next ready event.
            if (sendToDs(pending.values())) {
                for (int id : pending.keySet()) {
                    feedbackStore.deleteById(id);
                }
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void clearFeedback() {
        feedbackStore.deleteAll();
    }

    /**
     * There is no check for an empty result, so if no package matches, the text sent is the empty
     * array [].
     */
    public void storeOfflineFeedback(Collection<ReceivedKeyedAppState> input) {
        if (isServerTooOld()) {
            LOG.warn("Server must be 15.5.0 or newer to receive offline app feedback");
            return;
        }
        List<AppFeedback> feedback = filterKnownFeedback(input);
        // Reports are stored only when the send is refused, and they wait for the next
        // connection-ready event.
        if (!sendToDs(feedback)) {
            for (AppFeedback item : feedback) {
                feedbackStore.insert(item);
            }
        }
    }
}
