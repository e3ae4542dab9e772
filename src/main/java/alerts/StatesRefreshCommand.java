/*
 * Command handler that ignores its arguments, asks StatesProcessor to refresh its configuration
 * and always returns OK.
 */
package alerts;

import com.google.inject.Inject;

import commands.ArgumentHandler;

import app.script.ScriptResult;

public final class StatesRefreshCommand implements ArgumentHandler {

  public static final String STATES_KEY = "states";
  public static final Companion Companion = new Companion();
  private final StatesProcessor statesProcessor;

  @Inject
  public StatesRefreshCommand(StatesProcessor statesProcessor) {
    this.statesProcessor = statesProcessor;
  }

  @Override
  public ScriptResult apply(String[] args) {
    statesProcessor.onRefreshConfiguration();
    return ScriptResult.OK;
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
