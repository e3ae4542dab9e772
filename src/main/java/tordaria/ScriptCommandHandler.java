package tordaria;

import java.util.List;

import app.inactivity.TordaRiaScript;

/**
 * Runs the scripts of a device inactivity configuration (written from its users: TordaRiaViewModel
 * hands it the configuration's scripts; scripting.ScriptListRunner implements it).
 */
public interface ScriptCommandHandler {
    void handleScript(List<TordaRiaScript> scriptList);
}
