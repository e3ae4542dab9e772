// Stand-in for androidx enterprise-feedback, which no registry serves: as the library's service does, it takes a
// managed app's binding, reads the states that the app's reporter sends and hands them to onReceive off the main thread.
package androidx.enterprise.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class KeyedAppStatesService extends Service {
    /** The reporter's message kinds: states, and states with a request for an immediate upload. */
    private static final int WHAT_STATE = 1;
    private static final int WHAT_IMMEDIATE_STATE = 2;
    /** The reporter's bundle: a list of state bundles under APP_STATES, each with these keys. */
    private static final String APP_STATES = "androidx.enterprise.feedback.APP_STATES";
    private static final String APP_STATE_KEY = "androidx.enterprise.feedback.APP_STATE_KEY";
    private static final String APP_STATE_SEVERITY = "androidx.enterprise.feedback.APP_STATE_SEVERITY";
    private static final String APP_STATE_MESSAGE = "androidx.enterprise.feedback.APP_STATE_MESSAGE";
    private static final String APP_STATE_DATA = "androidx.enterprise.feedback.APP_STATE_DATA";

    public abstract void onReceive(Collection<ReceivedKeyedAppState> states, boolean requestSync);

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(Looper.getMainLooper(), this::receive)).getBinder();
    }

    private boolean receive(Message message) {
        if (message.what != WHAT_STATE && message.what != WHAT_IMMEDIATE_STATE) {
            return false;
        }
        long timestamp = System.currentTimeMillis();
        String packageName = getPackageManager().getNameForUid(message.sendingUid);
        // Library versions send the bundle as the message's object or as its data.
        Bundle bundle = message.obj instanceof Bundle ? (Bundle) message.obj : message.getData();
        // The one-argument form: the typed one needs API 33, and the agent runs from API 26.
        List<Bundle> stateBundles = bundle == null ? null : bundle.getParcelableArrayList(APP_STATES);
        // A key's later state replaces its earlier one.
        Map<String, ReceivedKeyedAppState> states = new LinkedHashMap<>();
        if (stateBundles != null) {
            for (Bundle state : stateBundles) {
                String key = state.getString(APP_STATE_KEY);
                if (key != null) {
                    states.put(key, new ReceivedKeyedAppState(packageName, timestamp, key,
                            state.getInt(APP_STATE_SEVERITY), state.getString(APP_STATE_MESSAGE),
                            state.getString(APP_STATE_DATA)));
                }
            }
        }
        if (!states.isEmpty()) {
            Collection<ReceivedKeyedAppState> received = new ArrayList<>(states.values());
            boolean requestSync = message.what == WHAT_IMMEDIATE_STATE;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> onReceive(received, requestSync));
        }
        return true;
    }
}
