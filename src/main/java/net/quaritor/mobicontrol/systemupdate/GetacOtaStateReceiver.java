/*
 * Forwards over-the-air update state broadcasts to the internal message bus. For each broadcast it
 * first injects its dependencies and checks the action. A matching broadcast is sent on as an OTA
 * result message that carries all of the intent's extras as a map; any other action is ignored.
 */
package net.quaritor.mobicontrol.systemupdate;

import android.content.Context;
import android.content.Intent;

import app.util2.BundleSerializer;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.ProtectedBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

public class GetacOtaStateReceiver extends ProtectedBroadcastReceiver {

  public static final String OTA_STATE_ACTION = "com.getac.intent.action.FOTA_SEND_STATE";
  public static final String OTA_STATE_EXTRA = "fota_state";

  private static final Logger LOGGER = LoggerFactory.getLogger(GetacOtaStateReceiver.class);

  @Inject
  private MessageBus messageBus;

  @Override
  public void onProcess(Context context, Intent intent) {
    // The system, not the injector, creates broadcast receivers, so fields are filled here on
    // every call; messageBus stays null until this line runs.
    InjectorAccess.getInjector().injectMembers(this);

    // The case of the action is ignored, and a null action yields false, so such intents are
    // dropped.
    if (OTA_STATE_ACTION.equalsIgnoreCase(intent.getAction())) {
      LOGGER.debug("begin - intent: {}", intent);
      // The whole extras bundle is converted, not just the state extra.
      messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.OTA_RESULT", null,
              BundleSerializer.toMap(
                      intent.getExtras())));
      LOGGER.debug("end");

    }

  }
}
