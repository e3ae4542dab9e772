/*
 * Extends the first-run wipe step. When a wipe was flagged, the profile is removed and the agent
 * is set up again as the pinned launcher with its icon shown, then a restart is requested;
 * otherwise the inherited wipe runs.
 */
package afw.provisioning;

import android.content.Context;

import com.google.inject.Inject;

import afw.cope.CopeProfileManager;
import app.agent.AgentRestarter;
import app.agent.IconStateListener;
import app.kickoff.LauncherHelper;
import app.messagebus.Subscriber;
import app.prefs.AfwPreferences;
import execution.Pipeline;

@Subscriber
public class AfwFirstRunTask extends BaseFirstRunTask {
    private final AfwPreferences afwPreferences;
    private final CopeProfileManager migrationHandler;
    private final AgentRestarter cleanupHandler;
    private final IconStateListener setupHandler;

    @Inject
    public AfwFirstRunTask(
            final Context context,
            final AfwPreferences afwPreferences,
            final CopeProfileManager migrationHandler,
            final AgentRestarter cleanupHandler,
            final IconStateListener setupHandler,
            final Pipeline pipeline) {
        super(context, pipeline);
        this.afwPreferences = afwPreferences;
        this.migrationHandler = migrationHandler;
        this.cleanupHandler = cleanupHandler;
        this.setupHandler = setupHandler;
    }

    @Override
    protected void wipeAgentData() {
        boolean wiped = false;
        if (afwPreferences.isWipeRequired()) {
            migrationHandler.removeProfile();
            // The flag is cleared right after the removal, so a later run takes the inherited path
            // instead of removing again.
            afwPreferences.setWipeRequired(false);
            wiped = true;
        }

        if (wiped) {
            setupHandler.showIcon();
            LauncherHelper.setAgentAsLauncher(context);
            LauncherHelper.pinAgent(context);
            cleanupHandler.requestRestart();
        } else {
            // The inherited wipe runs only when no profile was removed; the two paths never both
            // run.
            super.wipeAgentData();
        }
    }
}
