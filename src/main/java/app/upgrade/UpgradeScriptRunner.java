/*
 * At the startup lifecycle message, reads the script stored under PostUpdateScript/script and
 * passes it to the script service's terminate. It then deletes that whole section. The deletion
 * sits in a finally block, so it happens even when reading or the service call throws, and the
 * same stored script is not read again on later startups.
 */
package app.upgrade;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks upgrade section for the post update script and runs that script,
 * clearing the post update script afterwards.
 */
@Subscriber
public class UpgradeScriptRunner {

    private static final String UPGRADE_SECTION = "PostUpdateScript";
    private static final String SCRIPT_KEY = "script";
    private static final Logger LOG = LoggerFactory.getLogger(UpgradeScriptRunner.class);

    private final SettingsStorage sectionStore;
    private final ScriptService scriptRunner;

    @Inject
    public UpgradeScriptRunner(SettingsStorage sectionStore,
                               ScriptService scriptRunner)
    {
        this.sectionStore = sectionStore;
        this.scriptRunner = scriptRunner;
    }

    ScriptService getScriptRunner() {
        return scriptRunner;
    }

    /**
     * Invoked by the message bus for the startup message; the handler takes no message argument.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.startup"))
    protected void runUpgradeScript() {
        try {
            final SettingsKey key = SettingsKey.of(UPGRADE_SECTION, SCRIPT_KEY);
            // A missing value becomes an empty string, which is still passed to the service.
            final String script = sectionStore.getValue(key).getString().or("");
            LOG.debug("got upgrade script: {}", script);
            scriptRunner.terminate(script);
        } finally {
            LOG.debug("clear section");
            sectionStore.deleteSection(UPGRADE_SECTION);
        }
        LOG.debug("finished");
    }
}
