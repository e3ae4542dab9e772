/*
 * Keeps the alert rule schedules in step with configuration. On the post-startup and
 * states-refresh messages it cancels every schedule it registered and reloads the rules from
 * AlertRuleLoader; on agent wipe it only cancels. Each accepted rule is evaluated once right away,
 * then handed to CollectionScheduler under its schedule id. That id is remembered so the rule can
 * be cancelled later.
 */
package alerts;

import com.google.inject.Inject;

import app.alerts.AlertRule;

import app.collection.CollectionScheduler;

import comm.messages.LogEventType;

import ds.message.BusMessageFactory;
import ds.message.LogLevel;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class AlertRuleScheduler {
  public static final Companion Companion = new Companion();
  private final StatesProcessor statesProcessor;
  private final AlertRuleLoader customExpressionStatesStorage;
  private final MessageBus messageBus;
  private final BusMessageFactory dsMessageMaker;
  private final CollectionScheduler collectionScheduler;
  /**
   * Holds the schedule ids registered by this instance; cancelScheduled removes only these.
   */
  private final List<String> scheduledIds;

  private static final Logger LOG = LoggerFactory.getLogger(AlertRuleScheduler.class);

  @Inject
  public AlertRuleScheduler(
      StatesProcessor statesProcessor,
      AlertRuleLoader customExpressionStatesStorage,
      MessageBus messageBus,
      BusMessageFactory dsMessageMaker,
      CollectionScheduler collectionScheduler) {
    this.statesProcessor = statesProcessor;
    this.customExpressionStatesStorage = customExpressionStatesStorage;
    this.messageBus = messageBus;
    this.dsMessageMaker = dsMessageMaker;
    this.collectionScheduler = collectionScheduler;
    this.scheduledIds = new ArrayList<>();
  }

  private void cancelScheduled() {
    for (String id : scheduledIds) {
      collectionScheduler.removeSchedule(id);
    }
    scheduledIds.clear();
  }

  private void reload() {
    // Cancelling first means a rule dropped from the settings stops running, and the id list holds
    // only the rules just loaded.
    cancelAll();
    scheduleAll();
  }

  private void scheduleAlertRules() {
    List<AlertRule> rules = customExpressionStatesStorage.loadRules();
    for (AlertRule rule : rules) {
      if (rule.getSchedule() == null) {
        LOG.atDebug().addKeyValue("ruleId", rule.getRuleId()).log(
            "Not scheduling alert rule with null schedule");
        continue;
      }
      if (rule.getConditions() == null || rule.getConditions().isEmpty()) {
        LOG.atDebug().addKeyValue("ruleId", rule.getRuleId()).log(
            "Not scheduling alert rule with no events");
        continue;
      }
      // An invalid expression is also sent as an error message on the message bus, not just logged
      // locally.
      if (!rule.isValid()) {
        LOG.atError().addKeyValue("ruleId", rule.getRuleId()).log(
            "Not scheduling alert rule with invalid logical expression");
        messageBus.sendMessage(dsMessageMaker.createMessageWithLevel(
            "Invalid logical expression in alert rule",
            LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
        continue;
      }

      AlertRuleCondition alertRuleCondition = new AlertRuleCondition(statesProcessor, rule);
      // The first evaluation runs at load time, so the rule's status is set without waiting a full
      // interval.
      alertRuleCondition.onTriggered();

      collectionScheduler.schedule(rule.getSchedule(), alertRuleCondition);
      // The id is recorded only for rules that were actually scheduled.
      scheduledIds.add(rule.getSchedule().getId());
    }
  }

  private void cancelAll() {
    cancelScheduled();
  }

  private void scheduleAll() {
    scheduleAlertRules();
  }

  @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.agentWipe"))
  public void onAgentWipe() {
    cancelAll();
  }

  @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"))
  public void onPostStartup() {
    // Startup goes through the same cancel-and-reload path as a configuration refresh.
    onStatesRefresh();
  }

  @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.STATES_REFRESH_CONFIGURATION"))
  public void onStatesRefresh() {
    reload();
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
