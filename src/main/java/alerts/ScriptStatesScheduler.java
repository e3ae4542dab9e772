/*
 * Keeps the collection scheduler in step with the script states in settings. Post-startup and
 * states-refresh events both remove every schedule this class registered earlier and then register
 * one ScriptStateAction per definition loaded from ScriptStateRepository, while an agent wipe only
 * removes them. The ids of registered schedules are kept in scheduledIds, which is the only record
 * of what the next refresh or wipe must remove.
 */
package alerts;

import app.collection.CollectionScheduler;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.script.JavaScriptCommandExecutor;
import app.storage2.PathProvider;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules an action for each script-based state definition read from the settings
 * and reschedules them when the states configuration is refreshed.
 */
@Subscriber
public final class ScriptStatesScheduler {

  private static final Logger logger = LoggerFactory.getLogger(ScriptStatesScheduler.class);

  private final StatesProcessor statesProcessor;
  private final ScriptStateRepository scriptStatesStorage;
  private final CollectionScheduler collectionScheduler;
  private final JavaScriptCommandExecutor executor;
  private final PathProvider environment;
  /**
   * Schedule ids added in registration order; emptied after each removal pass.
   */
  private final List<String> scheduledIds;

  @Inject
  public ScriptStatesScheduler(
    final StatesProcessor statesProcessor,
    final ScriptStateRepository scriptStatesStorage,
    final CollectionScheduler collectionScheduler,
    final JavaScriptCommandExecutor executor,
    final PathProvider environment
  ) {
    this.statesProcessor = statesProcessor;
    this.scriptStatesStorage = scriptStatesStorage;
    this.collectionScheduler = collectionScheduler;
    this.executor = executor;
    this.environment = environment;
    this.scheduledIds = new ArrayList<>();
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
  public void onAgentWipe() {
    unscheduleScripts();
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
  public void onPostStartup() {
    onStatesRefresh();
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.STATES_REFRESH_CONFIGURATION"))
  public void onStatesRefresh() {
    restartScheduling();
  }

  private void restartScheduling() {
    // Removing first keeps the schedules of the previous configuration from running next to the
    // newly loaded ones, and drops states that were deleted from settings.
    unscheduleScripts();
    startScheduling();
  }

  private void startScheduling() {
    scheduleScripts();
  }

  private void scheduleScripts() {
    List<ScriptStateDefinition> definitions = scriptStatesStorage.loadDefinitions();
    for (ScriptStateDefinition definition : definitions) {
      logger.debug("schedule script alert rule for '{}'", definition.getStateId());
      ScriptStateAction action = new ScriptStateAction(statesProcessor, definition, executor, environment);
      // The action is triggered once right away, so the state is evaluated before the first
      // interval of its schedule elapses.
      action.onTriggered();
      collectionScheduler.schedule(definition.getSchedule(), action);
      // This id equals the state id, because the repository names each schedule after its state.
      scheduledIds.add(definition.getSchedule().getId());
    }
  }

  private void unscheduleScripts() {
    unscheduleAll();
  }

  private void unscheduleAll() {
    for (String scheduleId : scheduledIds) {
      collectionScheduler.removeSchedule(scheduleId);
    }
    // Clearing the list keeps a later wipe or refresh from removing the same ids again.
    scheduledIds.clear();
  }
}
