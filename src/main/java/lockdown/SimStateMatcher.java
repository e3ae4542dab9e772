/*
 * Message filter that accepts bus messages carrying a broadcast whose SIM state extra is LOADED or
 * ABSENT.
 */
package lockdown;

import android.content.Intent;
import android.os.BaseBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SimStateMatcher implements LockdownMessageFilter {
    private static final String SIM_STATE_KEY = "ss";
    private static final String STATE_ABSENT = "ABSENT";
    private static final String STATE_LOADED = "LOADED";
    private static final Logger LOG = LoggerFactory.getLogger(SimStateMatcher.class);
    public static final Companion Companion = new Companion(null);

    @Override
    public boolean matches(Message2 message) {
        // The message bundle must hold an Intent under "broadcast_message"; otherwise the cast or
        // the getExtras call throws.
        Intent broadcast = (Intent) message.getBundle().getObject("broadcast_message");
        BaseBundle extras = broadcast.getExtras();

        // Missing extras or a missing key become "", which matches neither state, so such messages
        // and any other state value return false.
        String state = extras != null ? extras.getString(SIM_STATE_KEY) : null;
        if (state == null) {
            state = "";
        }
        LOG.debug("SimState {}", state);

        return Intrinsics.areEqual(state, STATE_LOADED) || Intrinsics.areEqual(state, STATE_ABSENT);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
