package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Script commands kept for a later retry (a command whose service was not ready), each with the
 * time it was kept. Kept in the agent's preferences, so they outlive a restart of the agent.
 */
@Singleton
public class PendingCommandStore {
    private static final String PREFERENCES = "pending_commands";
    private static final char NAME_END = '\u0000';
    private static final String ARG_SEPARATOR = "\u001f";

    private final SharedPreferences preferences;

    @Inject
    public PendingCommandStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String keyOf(String commandName, String[] args) {
        return commandName + NAME_END + String.join(ARG_SEPARATOR, args);
    }

    /** Keeps the command with the current time; a command kept before gets the new time. */
    public synchronized void add(String commandName, String... args) {
        preferences.edit().putLong(keyOf(commandName, args), System.currentTimeMillis()).commit();
    }

    public synchronized boolean contains(String commandName, String[] args) {
        return preferences.contains(keyOf(commandName, args));
    }

    public synchronized void remove(String commandName, String[] args) {
        preferences.edit().remove(keyOf(commandName, args)).commit();
    }

    /** When the command was kept (milliseconds since the epoch); 0 when it is not kept. */
    public synchronized long getTimestamp(String commandName, String[] args) {
        return preferences.getLong(keyOf(commandName, args), 0L);
    }

    /** The arguments of each kept command of that name. */
    public synchronized List<String[]> getPending(String commandName) {
        String prefix = commandName + NAME_END;
        List<String[]> pending = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix)) {
                String args = key.substring(prefix.length());
                pending.add(args.isEmpty() ? new String[0] : args.split(ARG_SEPARATOR, -1));
            }
        }
        return pending;
    }
}
