/*
 * Script command that asks ApplicationListCollector to rebuild its list of installed applications,
 * with debug log entries before and after the refresh.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script command to refresh the installed application list.
 */
public class RefreshInstalledApplicationListCommand implements CommandRunner {
    public static final String NAME = "refresh_installed_application_list";
    private static final Logger LOGGER = LoggerFactory.getLogger(RefreshInstalledApplicationListCommand.class);

    private final ApplicationListCollector applicationListCollector;

    @Inject
    public RefreshInstalledApplicationListCommand(ApplicationListCollector applicationListCollector) {
        this.applicationListCollector = applicationListCollector;
    }

    /**
     * The arguments are ignored, and the result is ScriptResult.OK whenever the refresh returns
     * normally, so a script cannot tell from the result whether anything in the list changed.
     */
    @Override
    public ScriptResult execute(String[] args) {
        LOGGER.debug("begin");
        applicationListCollector.refreshAllInstalledApplications();
        LOGGER.debug("end");
        return ScriptResult.OK;
    }
}
