/*
 * Reacts to two bus topics by starting a listener on an account handler and then opening a mail
 * app. The create topic hands the bundled account settings to ExchangeActivationHandler, and the
 * delete topic hands the email address to AccountRemovalHandler. Each then starts the launcher
 * activity of the package named in createLaunchIntent.
 */
package app.exchange;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import email.exchange.FullExchangeAccount;
import email.sync.AccountRemovalHandler;
import email.sync.ExchangeActivationHandler;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class GmailLauncher {
    private static final Logger LOG = LoggerFactory.getLogger(GmailLauncher.class);
    private final Context context;
    private final ExchangeActivationHandler settingsHandler;
    private final AccountRemovalHandler accountDeleter;

    @Inject
    public GmailLauncher(Context context,
                         ExchangeActivationHandler settingsHandler,
                         AccountRemovalHandler accountDeleter) {

        this.context = context;
        this.settingsHandler = settingsHandler;
        this.accountDeleter = accountDeleter;
    }

    @Subscriptions(
            @Subscription(GmailActions.CREATE_ACTION)
    )
    public void onCreateGmail(Message2 msg) {
        LOG.debug("Gmail started!");
        applySettings(msg);
        // The app opens even when applySettings found no settings and returned early.
        launchGmail();
        LOG.debug("Gmail finish!");
    }

    @Subscriptions(
            @Subscription(GmailActions.DELETE_ACTION)
    )
    public void onDeleteGmail(Message2 msg) {
        deleteGmailAccount(msg);
        launchGmailNewTask();
    }

    /**
     * The intent targets the launcher entry of one package only. FLAG_ACTIVITY_NEW_TASK is added
     * because startActivity is called through a Context, and Android requires that flag unless the
     * context is an Activity.
     */
    private Intent createLaunchIntent() {
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");
        i.setPackage("com.google.android.gm");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    private void launchGmail() {
        final Intent intent = createLaunchIntent();
        context.startActivity(intent);
    }

    private void launchGmailNewTask() {
        final Intent intent = createLaunchIntent();
        // NO_HISTORY keeps the opened activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    private void applySettings(Message2 msg) {
        LOG.debug("begin");
        final MessageBundle data = msg.getData();
        FullExchangeAccount account = (FullExchangeAccount) data.getObject("settings");

        // A missing account only logs an error, and no listener is started.
        if (account == null) {
            LOG.error("unable to read data {}", "settings");
            return;
        }

        settingsHandler.startListening(account);
        LOG.debug("end");
    }

    private void deleteGmailAccount(Message2 msg) {
        LOG.debug("begin");
        final MessageBundle data = msg.getData();
        String address = data.getString("email");

        // A missing address only logs an error, and no removal listener is started; onDeleteGmail
        // still opens the app.
        if (address == null) {
            LOG.error("unable to read email address that needs to be deleted {}", "email");
            return;
        }

        accountDeleter.startListening(address);
        LOG.debug("end");
    }
}
