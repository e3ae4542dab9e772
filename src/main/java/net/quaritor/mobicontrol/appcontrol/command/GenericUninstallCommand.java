/*
 * Uninstalls a package by asking the generic program-control processor, after the base class has
 * parsed the arguments and checked for system apps. It refuses the delete_keep_data option.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallationOptions;
import net.quaritor.mobicontrol.appcontrol.GenericProgramControlProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericUninstallCommand extends BaseUninstallCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenericUninstallCommand.class);

    private final GenericProgramControlProcessor programControlProcessor;

    @Inject
    GenericUninstallCommand(final GenericProgramControlProcessor programControlProcessor,
                            final ApplicationManager applicationManager) {
        super(applicationManager);

        this.programControlProcessor = programControlProcessor;
    }

    @Override
    protected boolean uninstallApplication (final String packageName, final int options) {
        // With the delete_keep_data bit set, false is returned without calling the processor, so
        // the base execute reports FAILED. The force bit has no effect here.
        if (ApplicationUninstallationOptions.hasDeleteKeepData(options)) {
            LOGGER.error("Can't delete application while keeping data; refusing to delete app {}", packageName);
            return false;
        }

        // The processor's answer becomes the outcome of the command.
        return programControlProcessor.requestUninstallation(packageName);
    }
}
