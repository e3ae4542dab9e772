/*
 * Announces custom data changes on the message bus after each snapshot is sent. A static set holds
 * the entries last reported. Startup seeds it from getAll, and each snapshot event sends only the
 * getSnapshotData entries missing from it, then replaces the set. Removed entries are never
 * announced.
 */
package app.customdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class CustomDataUpdateBroadcaster {

  public static final String EXTRA_KEY = "CustomDataList";

  private static final Logger LOG = LoggerFactory.getLogger(CustomDataUpdateBroadcaster.class);

  /**
   * Static, so it is shared by every instance; membership relies on the CustomData equals and
   * hashCode.
   */
  private static final Set<CustomData> sentEntries = new HashSet<>();
  private final CustomDataManager manager;
  private final MessageBus broadcaster;

  @Inject
  public CustomDataUpdateBroadcaster(final CustomDataManager manager,
                                     final MessageBus broadcaster) {
    this.manager = manager;
    this.broadcaster = broadcaster;
  }

  private void sendUpdate(final List<CustomData> allCustomData) {
    final List<CustomData> entriesToSend = new ArrayList<>();
    for (final CustomData customData : allCustomData) {
      // Example: remembered {A, B} and snapshot data {A, C} send only C.
      if (!sentEntries.contains(customData)) {
        entriesToSend.add(customData);
      }
    }

    if (!entriesToSend.isEmpty()) {
      LOG.debug("Sending custom data update message");

      final MessageBundle extras = new MessageBundle();
      // The cast holds because entriesToSend is always created as an ArrayList.
      extras.putArrayList(EXTRA_KEY, (ArrayList) entriesToSend);

      final Message2 msg = Message2.create("net.quaritor.mobicontrol.customdata.UPDATE",
              null,
              extras);

      broadcaster.sendMessage(msg, MessageDispatchers.safeDispatcher());
    }
  }

  private static void rememberSent(final List<CustomData> entries) {
    sentEntries.clear();
    sentEntries.addAll(entries);
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
  public void onPostStartup() {
    LOG.debug("Message received");
    rememberSent(manager.getAll());
  }

  @Subscriptions(@Subscription("net.quaritor.mobicontrol.SNAPSHOT_SENT"))
  public void onSnapshotSent() {
    LOG.debug("Message received");
    final List<CustomData> allCustomData = manager.getSnapshotData();
    sendUpdate(allCustomData);
    // Must follow sendUpdate, or every entry would already count as sent and nothing would go out.
    rememberSent(allCustomData);
  }
}
