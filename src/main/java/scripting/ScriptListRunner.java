/*
 * Script command handler that runs each script of a list through ScriptStorage.respond by its
 * path. It reports each result, with the script's path and reference identifier, to
 * ScriptStatusNotifier. handleScript only starts the scripts in list order, and each report comes
 * from the callback given to respond, whenever ScriptStorage invokes it. The constructor and the
 * public methods reject null arguments with Intrinsics checks, which throw.
 */
package scripting;

import com.google.inject.Inject;

import app.script.ScriptResult;
import app.script.ScriptStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tordaria.ScriptCommandHandler;

import app.inactivity.TordaRiaScript;
import app.scriptstatus.ScriptStatusNotifier;

public final class ScriptListRunner implements ScriptCommandHandler {
  public static final Companion Companion = new Companion(null);
  private static final Logger LOG = LoggerFactory.getLogger(ScriptListRunner.class);
  private final ScriptStorage fileExecutor;
  private final ScriptStatusNotifier commandResultReporter;

  @Inject
  public ScriptListRunner(ScriptStorage scriptFileExecutor, ScriptStatusNotifier scriptCommandResultReporter) {
    Intrinsics.checkNotNullParameter(scriptFileExecutor, "scriptFileExecutor");
    Intrinsics.checkNotNullParameter(scriptCommandResultReporter, "scriptCommandResultReporter");
    this.fileExecutor = scriptFileExecutor;
    this.commandResultReporter = scriptCommandResultReporter;
  }

  /**
   * Static helper used by the callback. A null result throws here, so reportResult never receives
   * one.
   */
  private static final void handleResult(ScriptListRunner $this, TordaRiaScript $script, ScriptResult result) {
    Intrinsics.checkNotNull(result);
    $this.reportResult($script, result);
  }

  @Override
  public void handleScript(List<TordaRiaScript> scriptList) {
    Intrinsics.checkNotNullParameter(scriptList, "scriptList");
    // Logs the whole list through its toString before any script starts.
    LOG.info("Script list is " + scriptList);
    for (TordaRiaScript script : scriptList) {
      LOG.info("Attempting to execute script " + script);
      executeScript(script);
    }
  }

  public final void executeScript(TordaRiaScript script) {
    Intrinsics.checkNotNullParameter(script, "script");
    // The lambda captures this script, so each result is reported against the script that produced
    // it even if callbacks arrive in another order.
    fileExecutor.respond(script.getScriptPath(), result -> handleResult(this, script, result));
  }

  public final void reportResult(TordaRiaScript script, ScriptResult result) {
    Intrinsics.checkNotNullParameter(script, "script");
    Intrinsics.checkNotNullParameter(result, "result");
    commandResultReporter.sendScriptStatusWithName(script.getScriptPath(), script.getRefIdentifier(), result);
  }

  /**
   * Holder with no members beyond its constructors. The public constructor only delegates to the
   * private one.
   */
  public static final class Companion {
    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    private Companion() {
    }
  }
}
