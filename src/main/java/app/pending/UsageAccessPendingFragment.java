/*
 * Message box that explains how to grant usage access; pressing OK runs a pipeline task that opens
 * the system usage-access settings screen. The title, a description and two numbered steps come
 * from string resources. Members are field-injected in onCreate, so they are usable only after it
 * runs.
 */
package app.pending;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.inject.Inject;

import app.dialog2.MessageBoxFragment;
import execution.Pipeline;
import execution.SimpleTask;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageAccessPendingFragment extends MessageBoxFragment {
    private static final Logger logger = LoggerFactory.getLogger(UsageAccessPendingFragment.class);

    @Inject
    private Context context;

    @Inject
    private Pipeline taskRunner;

    @Inject
    private ApplicationStartManager applicationStartManager;


    @Override
    protected String getMessage() {
        // Blank lines separate the parts: description, empty line, "1. " step, empty line, "2. "
        // step.
        String message = getString(R.string.pending_samsung_lockdown_description) + "\n\n";
        message += "1. " + getString(R.string.str_pending_samsung_lockdown_step_1) + "\n\n";
        message += "2. " + getString(R.string.str_pending_samsung_lockdown_step_2);
        return message;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.str_pending_samsung_lockdown_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    protected void onMessageBoxOkPressed() {
        taskRunner.execute(new SimpleTask<Void, Exception>() {

            @Override
            protected void executeInternal() {
                Intent targetIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

                // NEW_TASK allows the start from the injected Context, which need not be an
                // Activity; CLEAR_TOP clears activities above an existing instance of the target.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // If no installed app handles the usage-access action, the task logs an error and
                // returns without starting anything.
                if (targetIntent.resolveActivity(context.getPackageManager()) == null) {
                    logger.error("could not resolve intent!");
                    return;
                }

                // The start goes through ApplicationStartManager with the injected Context rather
                // than through the fragment.
                applicationStartManager.startApplication(context, targetIntent);
            }
        });
    }
}
