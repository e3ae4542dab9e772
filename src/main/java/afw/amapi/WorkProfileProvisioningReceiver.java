/*
 * Message-bus receiver that opens the provisioning activity in work-profile mode. A message that
 * carries an enrollment id forwards only that id. Any other message has each of its keys copied
 * into the intent as a string extra, plus a list naming those keys. Both paths mark the intent
 * with a work-profile flag of 1 and start it as a new task in this app's package.
 */
package afw.amapi;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.ArrayList;

import net.quaritor.mobicontrol.afw.AfwProvisioningActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Starts work profile provisioning when a profile owner provisioning request message is received.
 */
@Subscriptions(@Subscription("net.quaritor.mobicontrol.REQUEST_PROFILE_OWNER_PROVISIONING"))
public class WorkProfileProvisioningReceiver implements MessageReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(WorkProfileProvisioningReceiver.class);

    private final Context context;

    @Inject
    public WorkProfileProvisioningReceiver(Context context) {
        this.context = context;
    }

    public void startFromEnrollment(MessageBundle message) {
        String enrollmentId = message.getString("enrollmentId", "");
        Intent intent = new Intent(context, AfwProvisioningActivity.class);
        // The context need not be an activity, and Android requires this flag to start an activity
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enrollmentId", enrollmentId);
        intent.putExtra("provisionWorkProfile", 1);
        intent.setPackage(context.getPackageName());

        LOG.debug("Start work profile provisioning. enrollmentId = {}", enrollmentId);
        context.startActivity(intent);
    }

    public void startFromSettings(MessageBundle message) {
        Intent intent = new Intent(context, AfwProvisioningActivity.class);
        ArrayList<String> settingsFromMcSetup = new ArrayList<>();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each value is read back as a string with an empty default, so the activity receives
        // string extras only.
        for (String key : message.keySet()) {
            settingsFromMcSetup.add(key);
            intent.putExtra(key, message.getString(key, ""));
        }
        // The key list lets the activity find the copied extras without knowing their names in
        // advance.
        intent.putExtra("settingsFromMcSetupKeys", settingsFromMcSetup);
        intent.putExtra("provisionWorkProfile", 1);
        intent.setPackage(context.getPackageName());

        LOG.debug("Start work profile provisioning. deviceClass = {}", message.getString("Device.DeviceClass", ""));
        context.startActivity(intent);
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        MessageBundle content = message.getData();
        // The presence of the key alone picks the path; an enrollment id whose value is empty
        // still takes the enrollment path.
        if (content.containsKey("enrollmentId")) {
            startFromEnrollment(content);
        } else {
            startFromSettings(content);
        }
    }
}
