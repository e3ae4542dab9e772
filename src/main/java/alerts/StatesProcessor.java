/*
 * Records state status changes and announces them. updateStatus compares the new status with the
 * stored one and, only when they differ, stores it, publishes a status-updated bus message
 * carrying the status name and posts a STATE_STATUS_CHANGE notification. onRefreshConfiguration
 * clears stored statuses and sends the refresh event that ScriptStatesScheduler uses to rebuild
 * its schedules; an agent wipe clears both the statuses and the States settings section.
 */
package alerts;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;

import comm.messages.NotificationSender;
import comm.messages.NotifyType;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public final class StatesProcessor {

  private static final Logger logger = LoggerFactory.getLogger(StatesProcessor.class);
  private final StatesSettingsStorage settingsStorage;
  private final StatesStatusStorage statusStorage;
  private final MessageBus messageBus;
  private final NotificationSender commNotifySender;

  @Inject
  public StatesProcessor(
    final StatesSettingsStorage statesSettingsStorage,
    final StatesStatusStorage statesStatusStorage,
    final MessageBus messageBus,
    final NotificationSender commNotifyMsgSender
  ) {
    this.settingsStorage = statesSettingsStorage;
    this.statusStorage = statesStatusStorage;
    this.messageBus = messageBus;
    this.commNotifySender = commNotifyMsgSender;
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
  public void onAgentWipe() {
    this.statusStorage.clearStatuses();
    this.settingsStorage.clearStates();
  }

  public void onRefreshConfiguration() {
    // With the statuses cleared, the first update for each state after a refresh finds no old
    // status and is reported, even if it matches the value held before.
    this.statusStorage.clearStatuses();
    this.messageBus.sendEvent("net.quaritor.mobicontrol.STATES_REFRESH_CONFIGURATION");
  }

  /**
   * Synchronizing makes the read, compare and write atomic for calls through this instance, so two
   * concurrent calls with the same new status produce a single message and notification.
   */
  public synchronized void updateStatus(final String id, final StateStatus status) {
    StateStatus oldStatus = this.statusStorage.getStatus(id);
    // A state with no stored row has a null old status, which differs from any real status, so its
    // first update is always reported; status must be non-null here, since toString and getCode
    // are called on it.
    if (oldStatus != status) {
      logger.atDebug()
        .addKeyValue("id", id)
        .addKeyValue("oldStatus", oldStatus)
        .addKeyValue("newStatus", status)
        .log("updating state");
      this.statusStorage.setStatus(id, status);
      Message2 message =
        Message2.create("net.quaritor.mobicontrol.STATES_UPDATED_STATUS", status.toString());
      this.messageBus.sendMessage(message);

      KeyValueStore payload = this.buildStatusMessage(id, status.getCode());
      this.commNotifySender.postNotification(NotifyType.STATE_STATUS_CHANGE, payload);
    }
  }

  /**
   * Builds a nested payload: an inner store with the id, the numeric status code and a timestamp
   * in whole seconds (5500 ms becomes 5), serialized into a string under key "0" of the outer
   * store.
   */
  private KeyValueStore buildStatusMessage(final String id, final int status) {
    KeyValueStore value = new KeyValueStore();
    value.putString("ID", id);
    value.putInteger("Status", status);
    value.putLong("Timestamp", DateUtils2.getCurrentMillis() / 1000L);
    KeyValueStore payload = new KeyValueStore();
    payload.putString("0", value.serialize());
    return payload;
  }
}
