/*
 * Processes provisioning broadcasts that carry configuration XML under "Content" and a
 * caller-supplied reply Intent under "ReplyIntent". The XML is handed to the ConfigStore inside a
 * MobiScan session, and the reply Intent is sent back with the XML, a result message, a numeric
 * result code and the ids still expected. Subclasses decide through isIntentProcessAllowed whether
 * anything is processed at all. A reply aimed at this app's own package causes the broadcast to be
 * ignored. When processing succeeds and the session is complete, the kickoff activity is opened.
 */
package net.quaritor.mobiscan.provisioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.discovery2.PackageDiscoverer;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;
import net.quaritor.mobiscan.ui.MobiscanKickoffActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.config.ConfigResult;
import app.config.ConfigStore;
import app.mobiscan.MobiscanManager;
import app.scan.ScanMode;
import scanner.ScanDataUtils;

abstract class BaseRawProvisioningBroadcastReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseRawProvisioningBroadcastReceiver.class);

    private static final String CONTENT = "Content";
    private static final String RESULT_MESSAGE = "ResultMessage";
    private static final String RESULT_CODE = "ResultCode";
    private static final String REPLY_INTENT = "ReplyIntent";
    private static final String RESULT_EXPECT_TO_SEND = "ResultListChunksToSend";

    /**
     * These values are sent back under ResultCode. CONTENT_NOT_SPECIFIED is used when a reply
     * Intent arrives without content.
     */
    private static final int CONTENT_NOT_SPECIFIED = 0;
    private static final int INVALID_CONFIGURATION = 1;
    private static final int PROCESS_SUCCESS = 2;
    private static final int ALREADY_PROCESSED = 3;
    private static final int COMPLETED = 4;

    /**
     * These URI grant flags are cleared from the reply before it is broadcast, so sending it does
     * not give the receiving app access to any URI the reply carries.
     */
    private static final int URI_GRANT_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION
            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

    @Inject
    private ConfigStore processingHandler;

    @Inject
    private MobiscanManager mobiscanManager;

    @Inject
    private EnrollmentManager agentManager;

    @Inject
    private PackageDiscoverer discoveryManager;

    @Override
    public void onProcess(Context context, Intent intent) {
        // Injection has to run before the gate, because subclasses check it through
        // getDiscoveryManager and getAgentManager.
        InjectorAccess.getInjector().injectMembers(this);

        if(!isIntentProcessAllowed()) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        LOGGER.debug("MobiScan received an intent with configurations [{}] -> [{}]", intent, bundle);
        if (bundle == null) {
            return;
        }

        // The reply is fetched untyped because the sender may put any object there;
        // isReplyIntentAllowed checks its type before it is used.
        Optional<Object> replyIntent = Optional.fromNullable(bundle.get(REPLY_INTENT));
        Optional<String> content = Optional.fromNullable(bundle.getString(CONTENT));

        // A reply that is not an Intent, or that targets this package, stops processing with no
        // response. A broadcast with no reply Intent falls through both branches below and is not
        // processed.
        if (replyIntent.isPresent() && !isReplyIntentAllowed(context, replyIntent.get())) {
            LOGGER.warn("MobiScan ignored an intent with an unsupported reply intent [{}]", intent);
            return;
        }

        if (replyIntent.isPresent() && content.isPresent()) {

            final Intent responseIntent = toReplyIntent(replyIntent.get());
            final String xmlSchema = content.get();
            String sessionId = mobiscanManager.currentSessionId();

            // A new session replaces the current one when none exists or when the content is scan
            // data; clearSession discards the previous session first.
            if (StringUtils.isEmpty(sessionId) || ScanDataUtils.isScanData(xmlSchema)) {
                mobiscanManager.clearSession();
                sessionId = mobiscanManager.createSession(ScanMode.NONE);
            }

            final ConfigResult result = processingHandler.process(sessionId, xmlSchema);

            responseIntent.putExtra(CONTENT, xmlSchema);
            responseIntent.putExtra(RESULT_MESSAGE, context.getString(result.getShortMsgId()));

            // The ids are copied into an ArrayList because putIntegerArrayListExtra accepts only
            // that type.
            final List<Integer> idsToSend = mobiscanManager.getIdsToSend(sessionId);
            responseIntent.putIntegerArrayListExtra(RESULT_EXPECT_TO_SEND, new ArrayList<>(idsToSend));

            // Any ConfigResult not listed here leaves ResultCode absent from the reply.
            switch (result) {
                case ALREADY_PROCESSED:
                    responseIntent.putExtra(RESULT_CODE, ALREADY_PROCESSED);
                    break;

                case INVALID:
                case ERROR_INVALID_PROTOCOL_VERSION:
                    responseIntent.putExtra(RESULT_CODE, INVALID_CONFIGURATION);
                    break;

                case SUCCESS:
                    responseIntent.putExtra(RESULT_CODE, PROCESS_SUCCESS);
                    break;

                case CONFIGURATION_COMPLETED:
                    responseIntent.putExtra(RESULT_CODE, COMPLETED);
                    break;

                default:
                    break;
            }

            final Bundle responseBundle = responseIntent.getExtras();
            LOGGER.debug("MobiScan replied with intent configurations [{}] -> [{}]", responseIntent, responseBundle);
            context.sendBroadcast(responseIntent);

            // The kickoff screen opens only after the reply has been broadcast, and only for
            // SUCCESS or CONFIGURATION_COMPLETED when the session reports itself complete.
            switch (result) {
                case SUCCESS:
                case CONFIGURATION_COMPLETED:
                    if (mobiscanManager.isComplete(sessionId)) {
                        launchKickoffActivity(context, sessionId);
                    }
                    break;

                default:
                    break;
            }

        } else if (replyIntent.isPresent()) {
            // Reply present but content missing: only ResultCode 0 is sent, and nothing is
            // processed.
            final Intent responseIntent = toReplyIntent(replyIntent.get());
            responseIntent.putExtra(RESULT_CODE, CONTENT_NOT_SPECIFIED);
            final Bundle responseBundle = responseIntent.getExtras();
            LOGGER.debug("MobiScan replied with intent configurations [{}] -> [{}]", responseIntent, responseBundle);
            context.sendBroadcast(responseIntent);
        }
    }

    /**
     * The target package comes from the explicit component if one is set, otherwise from the
     * Intent's package. When neither is set, the target is null, which does not equal this
     * package, so the reply is accepted.
     */
    private static boolean isReplyIntentAllowed(Context context, Object extra) {
        if (!(extra instanceof Intent)) {
            return false;
        }
        final Intent reply = (Intent) extra;
        final ComponentName component = reply.getComponent();
        final String targetPackage = component != null ? component.getPackageName() : reply.getPackage();
        return !context.getPackageName().equals(targetPackage);
    }

    /**
     * Callers must have checked the type first. The given Intent is modified and returned, not a
     * copy.
     */
    private static Intent toReplyIntent(Object extra) {
        final Intent reply = (Intent) extra;
        reply.setFlags(reply.getFlags() & ~URI_GRANT_FLAGS);
        return reply;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver's Context
     * rather than from an Activity.
     */
    private static void launchKickoffActivity(Context context, String sessionId) {
        Intent intent = new Intent(context, MobiscanKickoffActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("return_asap", true);
        intent.putExtra("session_id", sessionId);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Return false to make onProcess drop the broadcast right after injection.
     */
    protected abstract boolean isIntentProcessAllowed();

    protected EnrollmentManager getAgentManager() {
        return agentManager;
    }

    protected PackageDiscoverer getDiscoveryManager() {
        return discoveryManager;
    }

}
