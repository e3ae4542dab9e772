/*
 * Registers one BroadcastReceiver for a list of intent filters through ReceiverRegistrar, and
 * unregisters it through the Context. The three public entry points turn plain actions, ready-made
 * filters, or a scheme plus actions into a filter list. Each of them feeds that list into the
 * synchronized registerReceiver. The first receiver passed is kept and reused for every later
 * registration until unregister clears the registered flag.
 */
package app.featurecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;
import app.stream.FluentStream;
import app.function.Function1;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BroadcastReceiverRegistrar {

    private static final Logger LOG = LoggerFactory.getLogger(BroadcastReceiverRegistrar.class);

    private final Context context;
    private final ReceiverRegistrar receiverRegistry;

    private boolean registered;
    /**
     * Captured on the first registration; later calls register this stored receiver, not the one
     * they pass, until unregister runs.
     */
    private BroadcastReceiver receiver;

    @Inject
    public BroadcastReceiverRegistrar(Context context, ReceiverRegistrar receiverRegistry) {
        this.context = context;
        this.receiverRegistry = receiverRegistry;
    }

    /**
     * Maps each action string to a filter holding just that action.
     */
    private static Function1<IntentFilter, String> createFilterMapper() {
        return new Function1<IntentFilter, String>() {
            @Override
            public IntentFilter invoke(String action) {
                return new IntentFilter(action);
            }
        };
    }

    /**
     * Synchronized together with unregister, so the flag and the stored receiver change as a pair.
     */
    private synchronized void registerReceiver(BroadcastReceiver receiver, List<IntentFilter> filters) {
        if (!registered) {
            this.receiver = receiver;
            registered = true;
        }

        // Each filter is registered on its own, so a failure on one filter is logged and the
        // remaining filters still register.
        for (IntentFilter filter : filters) {
            try {
                // Registered as exported, so broadcasts sent by other apps can reach the receiver.
                receiverRegistry.registerReceiver(context, this.receiver, filter, Context.RECEIVER_EXPORTED);
            } catch (RuntimeException e) {
                LOG.error("Unexpected error registering BroadcastReceiver: {}", this.receiver, e);
            }
        }
    }

    /**
     * Builds one filter per action: actions A and B give two filters, and each is registered
     * separately.
     */
    public void registerForActions(BroadcastReceiver receiver, String... actions) {
        registerReceiver(
                receiver,
                FluentStream.of(actions)
                        .map(createFilterMapper())
                        .toList());
    }

    public void registerFilters(BroadcastReceiver receiver, IntentFilter... filters) {
        registerReceiver(receiver, Arrays.asList(filters));
    }
    /**
     * Registers a single filter for a given scheme and a list of actions.
     *
     * @param receiver BroadcastReceiver to be registered
     * @param scheme   Scheme of the data consumed by this receiver
     * @param actions  List of intent actions consumed by this receiver
     */
    public void registerForScheme(BroadcastReceiver receiver, String scheme, String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The scheme is lowercased before it is added; a null scheme throws here, before anything
        // is registered.
        filter.addDataScheme(scheme.toLowerCase());
        registerReceiver(receiver, Arrays.asList(filter));
    }

    /**
     * Unregisters through the Context, not ReceiverRegistrar. The flag is cleared even when that
     * call fails, so the next registration captures a new receiver.
     */
    public synchronized void unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (RuntimeException e) {
                LOG.error("Unexpected error unregistering BroadcastReceiver: {}", this.receiver, e);
            }
            registered = false;
        }
    }
}
