/*
 * Handles bus messages for the IxneRio processor destination on a pipeline task. An apply message
 * fills a stored POP/IMAP account with the address and credentials it carries and applies it
 * through the policy handler; a cancel message is reported as a device error.
 */
package app.ixnerio.policy;

import static app.util2.StringUtils.isNullOrEmpty;

import com.google.inject.Inject;

import java.util.Map;

import app.email.EmailAccountRegistry;

import net.quaritor.mobicontrol.email.ixnerio.configuration.IxneRioAccount;
import net.quaritor.mobicontrol.reporting.FeatureReportService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscription;
import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

import app.email.EmailAccount2;
import email.EmailType;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.email.ixnerio.Processor"))
public class IxneRioConfigReceiver implements MessageReceiver {

    private static final Logger logger = LoggerFactory.getLogger(IxneRioConfigReceiver.class);

    private final IxneRioPolicyHandler handler;
    private final EmailAccountRegistry settingsRepository;
    private final Pipeline taskRunner;
    private final FeatureReportService reporter;

    @Inject
    public IxneRioConfigReceiver(final IxneRioPolicyHandler handler,
                                 final EmailAccountRegistry settingsRepository,
                                 final Pipeline taskRunner,
                                 final FeatureReportService reporter) {
        this.handler = handler;
        this.settingsRepository = settingsRepository;
        this.taskRunner = taskRunner;
        this.reporter = reporter;
    }

    /**
     * The work runs through the pipeline rather than inline; the destination is checked again
     * there, and any other action is ignored.
     */
    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        taskRunner.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                if (message.isDestination("net.quaritor.mobicontrol.email.ixnerio.Processor")) {
                    if (message.matchesAction("apply_configuration")) {
                        applyConfiguration(message);
                    } else if (message.matchesAction("cancel_configuration")) {
                        cancelConfiguration(message);
                    }
                }
            }
        });
    }

    /**
     * The account is looked up by emailSettingsId in the POP_IMAP accounts; with none found it
     * returns before flush. The account object is changed in place and applied with a null policy
     * state. An empty or null emailOutPassword falls back to emailPassword. Exceptions from
     * applyAccount are logged, and the buffered reports are flushed either way.
     */
    private void applyConfiguration(final Message2 m) {
        logger.info("message: {}", m);
        Map<String, EmailAccount2> accounts = settingsRepository.getAccountsByType(EmailType.POP_IMAP);
        String configId = m.getExtraData().getString("emailSettingsId");
        String password = m.getExtraData().getString("emailPassword");
        String user = m.getExtraData().getString("emailUserName");
        String emailAddress = m.getExtraData().getString("emailAddress");
        String outUser = m.getExtraData().getString("emailOutUserName");
        String outPass = m.getExtraData().getString("emailOutPassword");

        EmailAccount2 data = accounts.get(configId);
        if (data == null) {
            logger.warn("No account settings found for {emailSettingsId={}}", configId);
            return;
        }

        IxneRioAccount patched = ((IxneRioAccount) data);
        patched.setAddress(emailAddress);
        patched.setInPassword(password);
        patched.setInUser(user);
        patched.setOutUser(outUser);
        patched.setOutPassword(isNullOrEmpty(outPass) ? password : outPass);

        try {
            handler.applyAccount(patched, null);
        } catch (final Exception e) {
            logger.error("Error", e);
        }

        reporter.flush();
    }

    /**
     * The settings id is passed as the error code, so the device error reads "
     * {address;settingsId}" after the default text.
     */
    private void cancelConfiguration(final Message2 m) {
        logger.info("message: {}", m);
        String configId = m.getExtraData().getString("emailSettingsId");
        String emailAddress = m.getExtraData().getString("emailAddress");
        handler.reportError(configId, emailAddress);
        logger.debug("Removing info key to invalidate policy");
    }
}
