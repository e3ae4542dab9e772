/*
 * Admin feature that turns the entries read from ScheduledScriptStore into script runs. On apply,
 * which the post-startup message triggers, it calls markPending with the shared script prefix and
 * then hands each timed entry's schedule to the InstallStorage with a ScheduleCallback whose
 * onTriggered runs the script. On the boot-complete message it runs on-reboot entries directly,
 * wrapped by RebootDetector's counter so that a run that never finishes blocks the next attempt.
 * Each run reports success or failure to the log and, when the entry asks for it, to the message
 * bus. Wipe clears the stored entries and repeats the prefix call.
 */
package zalrevan;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingAdminFeature;
import execution.Pipeline;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.Installable;
import app.schedule.InstallStorage;
import app.schedule.Schedule;
import app.script.ScriptResult;
import app.script.ScriptStorage;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.DateUtils2;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import policy.feature.FeatureType;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

@Subscriber
public class ScheduledScriptFeature extends ReportingAdminFeature {
  private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledScriptFeature.class);

  /**
   * Despite its name this is a StringRetriever that only supplies message text for StringKeys;
   * likewise scriptExecutor is a ScriptStorage and scheduler an InstallStorage.
   */
  private final StringRetriever scheduleManager;
  private final ScriptStorage scriptExecutor;
  private final ScheduledScriptStore scheduledScriptStore;
  private final InstallStorage scheduler;
  private final MessageBus messageSender;
  private final BusMessageFactory messageFactory;
  private final RebootDetector rebootDetector;

  @Inject
  public ScheduledScriptFeature(AdminContext adminContext, Pipeline eventQueue, StringRetriever scheduleManager, BusMessageFactory messageFactory, ScriptStorage scriptExecutor, ScheduledScriptStore scheduledScriptStore, InstallStorage scheduler, MessageBus messageSender, RebootDetector rebootDetector, PayloadExecutor payloadExecutor) {
    super(adminContext, eventQueue, payloadExecutor, scheduledScriptStore);

    this.scheduleManager = scheduleManager;
    this.scriptExecutor = scriptExecutor;
    this.scheduledScriptStore = scheduledScriptStore;
    this.scheduler = scheduler;
    this.messageSender = messageSender;
    this.messageFactory = messageFactory;
    this.rebootDetector = rebootDetector;
  }

  private void scheduleAllScripts() {
    for (ScheduleEntry script : scheduledScriptStore.getZalreVan()) {
      // On-reboot entries carry a null schedule and are run by executeOnRebootScripts instead.
      if (!script.isOnReboot()) {
        final Schedule schedule = script.getSchedule();
        LOGGER.debug("adding schedule: {}", schedule);
        // Each callback keeps its own entry, so a trigger runs that entry's script with that
        // entry's notify flag.
        scheduler.onFailure(schedule, new ScheduleCallback(script));
      }
    }
  }

  private void reportExecutionResult(final ScriptResult scriptResult, final String scriptName, final String startTime, final boolean notifyOnRun) {
    // End time is taken when this result is handled, while start time comes from executeScript.
    final String endTime = DateUtils2.getCurrentTimestamp();
    String msg;
    LogLevel logLevel = LogLevel.INFO;

    if (scriptResult.isSuccessful()) {
      msg = scheduleManager.get(StringKey.SCHEDULED_SCRIPT_EXECUTE_OK, scriptName, startTime, endTime);
      LOGGER.info(msg);
    } else {
      // The failure text adds the result's description to the name and both timestamps.
      msg = scheduleManager.get(StringKey.SCHEDULED_SCRIPT_EXECUTE_ERROR, scriptName, startTime, endTime, scriptResult.getDescription());
      logLevel = LogLevel.ERROR;
      LOGGER.error(msg);
    }

    // Without notifyOnRun the outcome reaches only the local log; with it, the same text goes out
    // as a custom message at INFO or ERROR.
    if (notifyOnRun) {
      messageSender.send(messageFactory.createMessageWithLevel(msg, LogEventType.CUSTOM_MESSAGE, logLevel));
    }
  }

  private void onScriptResult(final String scriptName, final String startTime, final boolean notifyOnRun, final ScriptResult scriptResult) {
    reportExecutionResult(scriptResult, scriptName, startTime, notifyOnRun);
  }

  private void executeScript(final String scriptName, final boolean notifyOnRun) {

    // Start time is captured before the script is handed to respond, and the lambda carries it
    // into the result report.
    final String startTime = DateUtils2.getCurrentTimestamp();
    scriptExecutor.respond(scriptName, scriptResult -> onScriptResult(scriptName, startTime, notifyOnRun, scriptResult));
  }

  private void clearZalreVan() {
    // Passes SCRIPT_NAME_PREFIX, the prefix ScheduledScriptStore puts on every schedule name it
    // builds.
    scheduler.markPending(ScheduledScriptStore.SCRIPT_NAME_PREFIX);
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
  public void agentStart() throws FeatureException {
    apply();
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
  public void agentWipe() throws FeatureException {
    wipe();
  }

  @Override
  protected void doApply() throws FeatureException {
    // The prefix call comes first, so it is made before this pass's schedules reach the scheduler.
    clearZalreVan();
    scheduleAllScripts();
  }

  @Override
  protected void doRollback() throws FeatureException {

  }

  @Override
  protected void doWipe() throws FeatureException {
    // Stored entries go first, then the same prefix call that apply makes.
    scheduledScriptStore.clearAll();
    clearZalreVan();
  }

  @Override
  protected FeatureType getPayloadType() {
    return FeatureType.TASK_SCHEDULER;
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"))
  public void executeOnRebootScripts(){
    LOGGER.debug("begin - executeOnRebootScripts");
    // Entries are re-read from settings on each boot-complete message, so parse errors are
    // reported again here.
    for( ScheduleEntry se : scheduledScriptStore.getZalreVan()) {
      if(se.isOnReboot()) {
        if(rebootDetector.isRebootSafe(se.getScriptName())) {
          // The counter is raised before the run and reset after it, so a crash or reboot in
          // between leaves 1 stored, and the next boot logs a reboot loop instead of running the
          // script.
          rebootDetector.incrementRebootCounter(se.getScriptName());
          Optional<String> absScriptPath = scriptExecutor.load(se.getScriptName());
          if(absScriptPath.isPresent()) {
            // Unlike timed runs, the loaded absolute path rather than the entry name is what gets
            // executed and reported.
            executeScript(absScriptPath.get(), se.isNotifyOnRun());
            // The loaded script file is removed right after executeScript returns.
            scriptExecutor.removeScript(absScriptPath.get());
          }
          // The reset happens even when load found no script, so a missing file never blocks later
          // boots.
          rebootDetector.resetRebootCounter(se.getScriptName());
        } else {
          LOGGER.error("OnReboot script execution failure: reboot loop has been detected in the {} script file.", se.getScriptName());
        }
      }
    }
    LOGGER.debug("end - executeOnRebootScripts");
  }

  class ScheduleCallback implements Installable {
    private final ScheduleEntry script;

    ScheduleCallback(ScheduleEntry script) {
      this.script = script;
    }

    @Override
    public void onRemoved() {
      LOGGER.debug("Schedule for the script {} was removed", script.getScriptName());
    }

    @Override
    public void onTriggered() {
      // Uses the outer instance's executeScript, so timed runs report through the same path as
      // on-reboot runs.
      ScheduledScriptFeature.this.executeScript(script.getScriptName(), script.isNotifyOnRun());
    }
  }
}
