/*
 * Launches an Intent, carried in its own starting Intent, for other code and reports the outcome
 * over the message bus. onCreateInternal reads a request ID and the target Intent. It then
 * launches the target through the launcher registered in the constructor, keeps waiting after
 * recreation, or finishes at once when either value is absent. Each result, cancel or launch
 * failure goes through sendResultMessage, which posts the ID, any returned data and an error code,
 * then finishes the activity.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StartActivityForResultActivity extends BaseFragmentActivity {
    public static final Companion Companion = new Companion(null);
    // The ID of the activity that can be set to this value to indicate that it should be canceled.
    public static final long UNSET_ID = -1;
    private static final Logger LOGGER = LoggerFactory.getLogger(StartActivityForResultActivity.class);
    private final ActivityResultLauncher<Intent> launcher;
    @Inject
    private MessageBus messageBus;
    /**
     * Tags the result message; it stays UNSET_ID until onCreateInternal reads it, and the result
     * callback reads it later.
     */
    private long id = UNSET_ID;
    private Intent request;

    public StartActivityForResultActivity() {
        // Registered during construction because AndroidX accepts launcher registration only
        // before the activity is started; registering in a later callback throws.
        ActivityResultLauncher<Intent> path = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> {
                    Intrinsics.checkNotNullParameter(result, "result");
                    LOGGER.debug("Received result from activity {}, result code: {}", id, result.getResultCode());

                    // Only RESULT_OK forwards the returned data with error code 0. Any other code,
                    // such as RESULT_CANCELED (0), is reported as ERROR_CANCELED (1) with no data.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        sendResultMessage(id, result.getData(), 0);
                    } else {
                        sendResultMessage(id, null, StartActivityForResultConstants.ERROR_CANCELED);
                    }
                }
        );
        Intrinsics.checkNotNullExpressionValue(path, "registerForActivityResult(...)");
        launcher = path;
    }

    /**
     * Packs the request ID, the wrapped returned Intent (or null) and the error code under the
     * shared constant keys, so the receiver can match the result to its request by ID.
     */
    private void sendResultMessage(long activityForResultId, Intent data, int errorCode) {
        MessageBundle messageBundle = new MessageBundle();
        messageBundle.putLong(StartActivityForResultConstants.ACTIVITY_RESULT_ID, activityForResultId);
        messageBundle.put(StartActivityForResultConstants.ACTIVITY_RESULT_INTENT, (data != null) ? new AndroidIntentWrapper(data) : null);
        messageBundle.put(StartActivityForResultConstants.ACTIVITY_RESULT_ERROR_CODE, errorCode);

        MessageBus path = null;
        Message2 message2 = new Message2("net.quaritor.mobicontrol.RETURN_RESULT_FROM_ACTIVITY", "", messageBundle);
        MessageBus messageBus = this.messageBus;
        // If the bus was never injected, the Kotlin helper throws, so path is non-null whenever
        // sendMessage runs.
        if (messageBus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messageBus");
        } else {
            path = messageBus;
        }
        path.sendMessage(message2);
        // Finishing here closes the activity after every reported outcome: success, cancel or
        // launch failure.
        finish();
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        // The ID comes from the starting Intent, which survives recreation, so a recreated
        // activity reports under the same ID. Without the extra, the ID stays UNSET_ID (-1).
        id = getIntent().getLongExtra(StartActivityForResultConstants.ACTIVITY_RESULT_ID, UNSET_ID);
        Intent intent;
        Parcelable extra = getIntent().getParcelableExtra(StartActivityForResultConstants.REQUEST);

        // A missing extra, or one that is not an Intent, leaves request null, which sends control
        // to the finishing branch below.
        if (extra instanceof Intent) {
            intent = (Intent) extra;
        } else {
            intent = null;
        }

        request = intent;
        // Checked before the launch branch so that a recreated activity does not start the target
        // a second time.
        if (savedInstanceState != null && id != UNSET_ID && request != null) {
            // Recreated while the launched activity is open; its result arrives through launcher.
            LOGGER.debug("Awaiting result from activity {}", id);
        } else if (id != UNSET_ID && request != null) {
            LOGGER.debug("Launching activity {}", id);
            Intent intent2 = request;
            try {
                launcher.launch(intent2);
            } catch (ActivityNotFoundException exception) {
                // ActivityNotFoundException is itself a RuntimeException, so it must be caught
                // first to report ERROR_COMPONENT_NOT_FOUND (2) rather than ERROR_UNKNOWN (4).
                sendResultMessage(id, null, StartActivityForResultConstants.ERROR_COMPONENT_NOT_FOUND);

            } catch (RuntimeException runtimeException) {
                sendResultMessage(id, null, StartActivityForResultConstants.ERROR_UNKNOWN);

            }
        } else {
            LOGGER.debug("Canceling last activity");
            // No message is sent here; this branch is reached when the ID is UNSET_ID or the
            // request Intent is missing.
            finish();
        }
    }

    /**
     * Has no members. The marker constructor only delegates to the private one, so the single
     * static instance carries no state.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
