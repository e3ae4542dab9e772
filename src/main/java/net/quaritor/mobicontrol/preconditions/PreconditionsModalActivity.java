/*
 * Displays a failure's message and stack trace on a modal screen. The static launch method stores
 * the Throwable in the start intent as a serializable extra. onCreate reads it back, fills the
 * message and stack-trace text views, and closes the screen when the proceed button is pressed.
 */
package net.quaritor.mobicontrol.preconditions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intermediate activity that shows modal windows which declares precondition violation - reason of the violation and stack trace.
 */
public class PreconditionsModalActivity extends AppCompatActivity {

    private static final Logger LOGGER = LoggerFactory.getLogger(PreconditionsModalActivity.class);
    private static final String REASON_EXTRA = "net.quaritor.mobicontrol.reason_extra";

    static void launch(final Context context, final Throwable reason) {
        final Intent intent = new Intent(context, PreconditionsModalActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(REASON_EXTRA, reason);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Renders the full printStackTrace output, causes included, into a string; flush pushes any
     * buffered text into the StringWriter before it is read.
     */
    private static String printStackTraceFromException(final Throwable result) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        result.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the layout is never set and onCreate returns before reading anything.
        if (!getIntent().hasExtra(REASON_EXTRA)) {
            LOGGER.error("Preconditions modal activity was started without reason!");
            return;
        }

        setContentView(R.layout.preconditions_modal_dialog);
        final Throwable reason = (Throwable) getIntent().getSerializableExtra(REASON_EXTRA);

        final TextView messageField = findViewById(R.id.txt_message);
        messageField.setText(reason.getMessage());

        final TextView stackTraceField = findViewById(R.id.txt_stacktrace);
        stackTraceField.setText(printStackTraceFromException(reason));

        findViewById(R.id.btn_proceed).setOnClickListener(view -> finish());
    }
}
