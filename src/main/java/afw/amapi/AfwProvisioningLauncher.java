/*
 * Script command that opens the provisioning activity in this app's own package and passes the
 * first script parameter as the enrollment id extra. It fails only when no parameter is given, and
 * any parameters after the first are ignored.
 */
package afw.amapi;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import net.quaritor.mobicontrol.afw.AfwProvisioningActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command that launches {@link AfwProvisioningActivity} for the enrollment id given as its first parameter.
 */
public class AfwProvisioningLauncher implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(AfwProvisioningLauncher.class);

    public static final String MC_49689_ID = "MC-49689";
    public static final String INFLATE_COMP_KEY = "inflate_comp";
    private final Context context;

    @Inject
    public AfwProvisioningLauncher(Context context) {
        this.context = context;
    }

    private void launchProvisioning(String enrollmentId) {
        LOG.info("starting provisioning activity");
        Intent intent = new Intent(context, AfwProvisioningActivity.class);
        // The context need not be an activity, and Android requires the new-task flag to start an
        // activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enrollmentId", enrollmentId);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public ScriptResult execute(String[] parameters) throws ShebangException {
        if (parameters.length == 0) {
            LOG.error("missing parameter: enrollment id");
            return ScriptResult.FAILED;
        }

        // Only the first parameter is used. The command reports OK as soon as the start request
        // has been handed to the context.
        launchProvisioning(parameters[0]);
        return ScriptResult.OK;
    }
}
