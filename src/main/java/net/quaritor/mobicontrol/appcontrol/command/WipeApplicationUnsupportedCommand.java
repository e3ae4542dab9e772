/*
 * Variant of the wipe command in which every package attempt fails without calling
 * ApplicationManager. It takes the same dependencies and passes them unchanged to
 * WipeApplicationCommand, so argument parsing, the -notify flag, the listener call and status
 * reporting still run. Only process is replaced. As a result execute still returns OK for any
 * non-empty package list, and a notified report lists every package as a failure.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import app.script.CommandListener;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.WipeApplicationStatusReporter;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.zenvovo.AuthenticatorPackageManager;

import execution.Pipeline;

public class WipeApplicationUnsupportedCommand extends WipeApplicationCommand {
    /**
     * This is a separate logger named for the subclass, because the parent's logger is private.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WipeApplicationUnsupportedCommand.class);

    @Inject
    /* package */ WipeApplicationUnsupportedCommand(final ApplicationManager applicationManager,
                                                    final Pipeline pipeline,
                                                    final WipeApplicationStatusReporter statusReporter,
                                                    @QualifierAnnotation final String agentPackageName,
                                                    final AuthenticatorPackageManager authenticatorPackageManager,
                                                    final CatalogProcessor catalogProcessor,
                                                    final LockdownSettingsStore lockdownStorage,
                                                    final CommandListener scriptRetryService) {
        super(applicationManager, pipeline, statusReporter, agentPackageName, authenticatorPackageManager,
                catalogProcessor, lockdownStorage, scriptRetryService);
    }

    @Override
    boolean process(final String pkgName) {
        LOGGER.debug("Failed to wipe '{}' data; wiping app data is not supported on this device!", pkgName);
        return false;
    }
}
