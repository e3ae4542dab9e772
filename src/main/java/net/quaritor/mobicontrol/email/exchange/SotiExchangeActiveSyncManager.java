/*
 * Manages Exchange ActiveSync accounts through NativeAccountManager. buildAccountInfo turns a
 * FullExchangeAccount into an EasEmailAccountInfo, which addAccount creates and updateAccount
 * applies; both return a composite id of domain, user, server and email joined with "|".
 * findAccountId instead returns the numeric native id, and resolveNativeId accepts either form for
 * deleteAccount. The first addAccount registers an EasBroadcastReceiver that posts a device-error
 * message for failed create, modify or delete results, and unregisterReceiver drops it on the
 * pre_shutdown bus message.
 */
package net.quaritor.mobicontrol.email.exchange;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import app.certificate.StringCipher;

import certificate.CertificateRepository2;

import eas.NativeAccountManager;

import email.EmailAccountIdMapping;
import email.EmailConfigConstants;

import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

import email.exchange.ExchangeAccount2;
import email.exchange.FullExchangeAccount;

import email.sync.EmailAccountException;
import email.sync.EmailAccountService;

import error.wrapper.StorageFailure;

import mail.error.NativeErrorCode;

import resources.EmailStrings;

import app.text.Joiner2;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static app.util2.Preconditions2.checkArgument;
import static app.util2.StringUtils.isNullOrEmpty;

/**
 * Class which controls EmailAccounts configuring
 */
@Subscriber
public class SotiExchangeActiveSyncManager implements EmailAccountService {

    /**
     * 5 * 1024 = 5120, written into every account as maxBodySize.
     */
    private static final int MAX_BODY_SIZE = 1024 * 5;
    private static final String EMPTY = "";
    private static final Logger LOG = LoggerFactory.getLogger(SotiExchangeActiveSyncManager.class);

    /**
     * Null until the first addAccount and reset by unregisterReceiver, so this instance holds at
     * most one registration at a time.
     */
    private EasBroadcastReceiver receiver;

    private final Context context;
    private final CertificateRepository2 certificateResolver;

    private final MessageBus messenger;
    private final ReceiverRegistrar receiverRegistrar;
    private final NativeAccountManager nativeAccounts;

    @Inject
    public SotiExchangeActiveSyncManager(Context context, CertificateRepository2 certificateResolver, MessageBus messenger,
                                         ReceiverRegistrar receiverRegistrar, NativeAccountManager nativeAccounts) {
        this.context = context;
        this.certificateResolver = certificateResolver;
        this.messenger = messenger;
        this.receiverRegistrar = receiverRegistrar;
        this.nativeAccounts = nativeAccounts;
    }

    /*
     * AccountId is a composite key: domain|username|server|emailadrs.
     */
    protected static String[] splitCompositeId(String id) {
        // A first field equal to the literal \NULL\ comes back as an empty string; the other
        // fields are returned as split.
        String[] parts = EmailConfigConstants.PIPE_SPLIT_PATTERN.split(id);
        if(parts[0].equals("\\NULL\\")) {
            parts[0] = EMPTY;
        }
        return parts;
    }

    /**
     * Any exception while reading the account, decrypting and trimming the password or resolving
     * the certificate is logged and rethrown as EmailAccountException.
     */
    private EasEmailAccountInfo buildAccountInfo(FullExchangeAccount account) throws EmailAccountException {

        EasEmailAccountInfo accountInfo = new EasEmailAccountInfo();

        try {

            accountInfo.displayName = account.getDisplayName();

            accountInfo.accountType = "com.android.exchange";

            accountInfo.emailAddress = account.getEmailAddress();

            accountInfo.senderName = account.getSenderName();

            accountInfo.signature = account.getSignatureText();

            accountInfo.password = StringCipher.decryptOrOriginal(account.getPassword(), false).trim();

            accountInfo.emailSyncPeriod = account.getEmailSyncPeriod();

            accountInfo.accountSyncDays = account.getAccountSyncDays();

            accountInfo.acceptAll = account.isAcceptAll();

            accountInfo.enabled = true;

            accountInfo.acceptAllCertificates = account.isAcceptAllCertificates();

            accountInfo.maxBodySize = MAX_BODY_SIZE;

            accountInfo.syncInterval = account.getSyncInterval();

            // 1 when signatures are enabled, else 2 with TLS, else 0, so signature wins when both
            // are set.
            accountInfo.securityMode = account.isSignatureEnabled() ? 1 : (account.isUseTls() ? 2 : 0);

            accountInfo.syncEnabled = true;

            accountInfo.policyEnforced = account.isPolicyEnforced();

            accountInfo.user = account.getUser();

            accountInfo.domain = account.getDomain();

            accountInfo.server = account.getServer();

            accountInfo.sslRequired = account.isDefaultAccount() || account.isAllowForwarding();

            accountInfo.vibrateWhenSilent = account.isVibrateWhenSilent();

            // The certificate path is assigned only when one is found and sslRequired is true.
            Optional<String> userCert = certificateResolver.findCertificatePath(account.getSignature(), account.getSyncSchedule());

            if (userCert.isPresent() && accountInfo.sslRequired) {
                accountInfo.certificatePath = userCert.get();
            }

        } catch (Exception e) {
            LOG.error("Exception", e);
            throw new EmailAccountException(e);
        }

        return accountInfo;
    }

    /**
     * Returns false without deleting when resolveNativeId yields -1, otherwise deletes by the
     * decimal string of the native id. The id may be composite or the bare number from
     * findAccountId.
     */
    @Override
    public boolean deleteAccount(String id) throws EmailAccountException {
        try {

            long nativeAccountId = resolveNativeId(id);

            if (nativeAccountId == -1L) {
                LOG.error("Failed deleting EAS account while reading native ID");
                return false;
            }

            nativeAccounts.deleteAccount(String.valueOf(nativeAccountId));
        } catch (StorageFailure e) {
            throw new EmailAccountException(e);
        }

        return true;
    }

    /**
     * Needs at least four fields: a bare numeric id makes index 3 throw
     * ArrayIndexOutOfBoundsException, which is not wrapped.
     */
    @Override
    public String getEmailAddress(String id) throws EmailAccountException {
        // reversed operation from the one that generates the account ID
        return splitCompositeId(id)[3];
    }

    /**
     * The native account is found by the new account's email address. When none matches (-1),
     * nothing is updated, yet a composite id rebuilt from the new info is still returned, so it
     * changes whenever domain, user, server or email change.
     */
    @Override
    public String updateAccount(String id, FullExchangeAccount account) throws EmailAccountException {
        LOG.debug("begin");
        EasEmailAccountInfo accountInfo = buildAccountInfo(account);
        try {
            long nativeAccountId = nativeAccounts.getAccountId(account.getEmailAddress());

            LOG.info("Got native account Id{{}} for update", nativeAccountId);

            if (nativeAccountId != -1L) {
                LOG.debug("Updating EAS account ...");

                boolean ret = nativeAccounts.updateAccount(accountInfo);

                LOG.info("Update status on EAS account {{}}: {}", accountInfo.emailAddress, ret);

                // Only in debuggable builds does a false result fail checkArgument; otherwise it
                // is just logged.
                if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    checkArgument(ret, "Failed updating EAS account!");
            }

        } catch (StorageFailure e) {
            LOG.error("Exception", e);
            throw new EmailAccountException(e);
        } finally {
            LOG.debug("end");
        }

        String newAccountId = Joiner2.on("|").join(accountInfo.domain, accountInfo.user, accountInfo.server, accountInfo.emailAddress);

        LOG.info(">>> CompositeId={}", newAccountId);

        return newAccountId;
    }

    /**
     * Defers when the email address or user is empty, or when sync schedule and password are both
     * empty, so a non-empty sync schedule lets creation proceed without a password.
     * buildAccountInfo runs before registration, so a build failure registers nothing.
     */
    @Override
    public String addAccount(FullExchangeAccount account, EmailAccountIdMapping mapping) throws EmailAccountException {

        LOG.debug(">>> Creating new account for {}", account.getEmailAddress());

        boolean deferCreation = isNullOrEmpty(account.getEmailAddress()) || isNullOrEmpty(account.getUser());
        boolean deferPassword = isNullOrEmpty(account.getSyncSchedule()) && isNullOrEmpty(account.getPassword());

        if (deferCreation || deferPassword) {
            LOG.info("Pending account id={}", account.getId());
            return "DEFERRED_CREATION";
        }

        EasEmailAccountInfo accountInfo = buildAccountInfo(account);

        LOG.debug("Creating EAS account, config={}", accountInfo);

        // Registered once and before createAccount, so a create-result broadcast arriving
        // afterwards is already covered by the filter.
        if (receiver == null) {
            receiver = new EasBroadcastReceiver();

            IntentFilter intentFilter = new IntentFilter("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION");
            intentFilter.addAction("net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION");
            intentFilter.addAction("net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION");

            receiverRegistrar.registerReceiver(context, receiver, intentFilter, Context.RECEIVER_EXPORTED);
        }

        String compositeId;

        try {
            nativeAccounts.createAccount(accountInfo);

            compositeId = Joiner2.on("|").join(accountInfo.domain, accountInfo.user, accountInfo.server, accountInfo.emailAddress);

        } catch (StorageFailure e) {
            throw new EmailAccountException(e);
        }

        return compositeId;
    }

    /**
     * Returns absent without a lookup when user or server is empty, even if the email address is
     * set; a found id comes back as a decimal string that resolveNativeId parses directly.
     */
    @Override
    public Optional<String> findAccountId(ExchangeAccount2 account, EmailAccountIdMapping mapping) throws EmailAccountException {

        boolean deferCreation = isNullOrEmpty(account.getUser()) || isNullOrEmpty(account.getServer());

        if (deferCreation) {
            return Optional.absent();
        }

        long accountId = nativeAccounts.getAccountId(account.getEmailAddress());

        if (accountId != -1) {
            return Optional.of(String.valueOf(accountId));
        }

        return Optional.absent();
    }

    @Override
    public String getDeviceId() throws EmailAccountException {

        try {
            return nativeAccounts.getDeviceId();
        } catch (StorageFailure e) {
            throw new EmailAccountException(e);
        }

    }

    /**
     * An id wholly matched by DIGITS_PATTERN is parsed as the native id; anything else is looked
     * up by its fourth field. A digit string beyond the long range makes Long.parseLong throw
     * NumberFormatException.
     */
    protected long resolveNativeId(String compositeId) {

        long nativeId;

        if (EmailConfigConstants.DIGITS_PATTERN.matcher(compositeId).matches()) {
            nativeId = Long.parseLong(compositeId);
            LOG.info("native account Id{{}} - 1", nativeId);
        } else {
            String[] idParts = splitCompositeId(compositeId);

            nativeId = nativeAccounts.getAccountId(idParts[3]);

            LOG.info("native account Id{{}} - 2", nativeId);
        }

        return nativeId;
    }

    /**
     * Nulling the field lets a later addAccount register again; nothing happens if none was
     * registered.
     */
    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.lifecycle.pre_shutdown")
    )
    public void unregisterReceiver() throws MessageDeliveryException {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class EasBroadcastReceiver extends BroadcastReceiverWrapper {

        @Override
        public void onProcess(Context context, Intent intent) {

            // Extras are keyed by action name: the bundle under action + ".bundle" and its result
            // under action + ".result". An intent without the bundle is ignored, and a missing
            // result reads as UNSPECIFIED_EXCEPTION's code.
            Bundle bundle = intent.getBundleExtra(intent.getAction() + ".bundle");

            if (bundle != null) {
                NativeErrorCode result = NativeErrorCode.fromInt(bundle.getInt(intent.getAction() + ".result", NativeErrorCode.UNSPECIFIED_EXCEPTION.getNativeError()));

                Logger logger = LOG;
                logger.debug("{} \n{email={}, type={}, result={}}", intent.getAction(), bundle.getString("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION.email"),
                        bundle.getString("net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION.type"), result.getDescription());

                // Every other result, including that default, reaches the bus as a DEVICE_ERROR
                // message naming the action and description.
                if (result != NativeErrorCode.NO_ERROR && result != NativeErrorCode.SECURITY_POLICIES_REQUIRED) {
                    app.messagebus.Message2 message = DsMessage.create(context.getString(EmailStrings.easActionFailed, intent.getAction(), result.getDescription()), LogEventType.DEVICE_ERROR);
                    messenger.sendMessage(message);
                }
            }
        }
    }
}
