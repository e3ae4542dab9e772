/*
 * Listens for four message bus messages and sends each to the collector. Startup enables security
 * logging. Boot completion empties Security.log and then writes the pre-reboot log. The log-ready
 * message appends new events. Admin enablement writes the pre-reboot log. Any other message only
 * produces the debug line.
 */
package app.logging;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @Subscription("net.quaritor.mobicontrol.AFW_SECURITY_LOG_READY"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled")
})
public class SecurityLogReceiver implements MessageReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(SecurityLogReceiver.class);

    private final SecurityLogCollector collector;

    @Inject
    public SecurityLogReceiver(SecurityLogCollector collector) {
        this.collector = collector;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOG.debug("got {}", message.getName());
        if (message.matches("net.quaritor.mobicontrol.lifecycle.post_startup")) {
            collector.enableSecurityLogging();
        } else if (message.matches("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE")) {
            // The reset runs first, so Security.log starts empty after boot, before the pre-reboot
            // events go to their own file.
            collector.resetSecurityLog();
            collector.collectPreRebootLog();
        } else if (message.matches("net.quaritor.mobicontrol.AFW_SECURITY_LOG_READY")) {
            collector.collectSecurityLog();
        } else if (message.matches("net.quaritor.mobicontrol.admin.onEnabled")) {
            collector.collectPreRebootLog();
        }
    }
}
