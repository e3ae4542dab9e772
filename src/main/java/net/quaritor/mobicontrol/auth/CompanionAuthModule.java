/*
 * Replaces the inherited set-auth binding for the companion vendor group, so the "__setauth"
 * script command resolves to one shared CompanionSetAuthCommand instance.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.CompanionSetAuthCommand;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@DetectorGroup(Vendor2.COMPANION)
@ModuleId("auth")
public final class CompanionAuthModule extends Enterprise60MdmAuthModule {
    @Override
    protected void bindSetAuthScriptCommand() {
        getScriptCommandBinder()
                .addBinding("__setauth")
                .to(CompanionSetAuthCommand.class)
                .in(Singleton.class);
    }
}
