/*
 * Listens on the message bus for package-verification broadcasts and hands each one to the
 * application lock manager. The handler unwraps the broadcast Intent carried in the message data,
 * reads the verification id and package name from its extras, and forwards both to
 * verifyPackageInstallation. A message with no extras or no id is dropped without a reply.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Singleton
@Subscriber
@SuppressWarnings("squid:S1118")
public class MdmInstallApprover {

    private final GalmerioApplicationLockManager manager;

    @Inject
    MdmInstallApprover(GalmerioApplicationLockManager manager) {
        this.manager = manager;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.action.PACKAGE_NEEDS_VERIFICATION"))
    public void onVerificationRequested(Message2 message) {
        Bundle bundle = extractFromMessage(message);
        if (bundle != null) {
            int verificationId = bundle.getInt("android.content.pm.extra.VERIFICATION_ID", -1);
            // -1 is the default passed to getInt, so a missing id skips verification instead of
            // forwarding an invalid id.
            if (verificationId != -1) {
                String packageName = bundle.getString("android.content.pm.extra.VERIFICATION_PACKAGE_NAME");
                manager.verifyPackageInstallation(packageName, verificationId);
            }
        }
    }

    private static Bundle extractFromMessage(Message2 message) {
        final Intent intent = (Intent) message.getData().getObject("broadcast_message");
        return intent.getExtras();
    }
}
