package net.quaritor.mobicontrol.admin;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;

/**
 * Apply command handler that passes the "RenroTra" command to AfwRenroTraProcessor.
 */
public class AfwApplyRenroTraHandler extends ApplyCommandHandler {

    /**
     * Key that RenroTraModule binds this handler under.
     */
    static final String NAME = "RenroTra";

    @Inject
    public AfwApplyRenroTraHandler(final AfwRenroTraProcessor processor) {
        super(processor);
    }
}
