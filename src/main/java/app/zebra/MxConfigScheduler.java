/*
 * Keeps mxconfig commands that failed while the MX framework was not ready in the pending-command
 * store, and replays them when the framework-ready event arrives. The executor adds entries
 * through markPending and removes them through clearIfExpired. onMxmfReady starts one thread that
 * reruns each stored command through the legacy script executor unless it has passed the age
 * limit, then deletes the entry either way.
 */
package app.zebra;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import app.script.LegacyScriptExecutor;
import app.script.ScriptCommandDescriptor;
import app.storage.PendingCommandStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Singleton
@Subscriber
public class MxConfigScheduler {

    /**
     * Age limit in minutes; STALE_AFTER_MS is the number of milliseconds in a minute, used to
     * convert the elapsed time.
     */
    private static final long MAX_AGE_MINUTES = 30;
    private static final long STALE_AFTER_MS = 60000;
    private static final String MXCONFIG_NAME = "mxconfig";
    private final Provider<LegacyScriptExecutor> clientProvider;
    private final PendingCommandStore store;

    @Inject
    public MxConfigScheduler(Provider<LegacyScriptExecutor> clientProvider, PendingCommandStore store) {
        this.clientProvider = clientProvider;
        this.store = store;
    }

    /**
     * Removes the entry for this command and these arguments if one exists; no age check is made
     * here.
     */
    protected void clearIfExpired(String commandName, String[] args) {
        if (store.contains(commandName, args))
            store.remove(commandName, args);
    }

    protected void markPending(String commandName, String... args) {
        store.add(commandName, args);
    }

    /**
     * Builds one descriptor whose arguments are the command name followed by the stored ones, e.g.
     * {"/sdcard/a.xml"} becomes ["mxconfig", "/sdcard/a.xml"].
     */
    private static List<ScriptCommandDescriptor> buildCommandArgs(String[] args) {
        List<String> commandArgs = new ArrayList<>(args.length + 1);
        commandArgs.add(MXCONFIG_NAME);
        commandArgs.addAll(Arrays.asList(args));
        return Arrays.asList(new ScriptCommandDescriptor(commandArgs));
    }

    private boolean isStale(String[] args) {
        long recordTime = store.getTimestamp(MXCONFIG_NAME, args);
        // Integer division truncates to whole minutes, e.g. 30 min 59 s gives 30 and is not stale,
        // while 31 min gives 31 and is stale.
        long expiryDifferenceMin = (new Date().getTime() - recordTime) / STALE_AFTER_MS;
        return expiryDifferenceMin > MAX_AGE_MINUTES;
    }

    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.ZEBRA_MXMF_READY"))
    public void onMxmfReady() {
        // The list is fetched on the event's thread; when it is empty, no worker thread is
        // started.
        List<String[]> pending = store.getPending(MXCONFIG_NAME);
        if (pending.isEmpty())
            return;

        // Re-runs pending commands that are not stale, then drops each from the store
        new Thread() {
            @Override
            public void run() {
                for (String[] args : pending) {
                    if (!isStale(args))
                        clientProvider.get().executeBatch(buildCommandArgs(args));
                    store.remove(MXCONFIG_NAME, args);
                }
            }
        }.start();

    }
}
