/*
 * Adds and removes home-screen shortcuts through the Knox ApplicationPolicy and reports each
 * failure as a user-visible message on the MessageBus. Both operations follow the same pattern.
 * The policy call runs inside a try block, and a RuntimeException leaves the result at false. A
 * false result, whether returned by the policy or caused by an exception, sends a DsMessage. That
 * message is built from a localized string containing the shortcut name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import net.quaritor.mobicontrol.core.R;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class SamsungV3HomeShortcutManager implements HomeShortcutManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungV3HomeShortcutManager.class);

    private final ApplicationPolicy applicationPolicy;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public SamsungV3HomeShortcutManager(Context context, ApplicationPolicy applicationPolicy, MessageBus messageBus) {
        this.applicationPolicy = applicationPolicy;
        this.messageBus = messageBus;
        this.context = context;
    }

    @Override
    public boolean addHomeShortcut(String sFileName, String sFilePath) {
        // Starts false so a thrown RuntimeException is reported below exactly like a refused
        // request.
        boolean result = false;
        try {
            // If this call throws, the debug line is skipped, but the failure message is still
            // sent.
            result = applicationPolicy.addHomeShortcut(sFileName, sFilePath);
            LOGGER.debug(" Add '{}' shortcut on to '{}', result={}", sFileName, sFilePath, result);
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to create home shortcut", e);
        }
        if (!result) {
            messageBus.send(DsMessage.create(context.getString(R.string.homeShortcutAddFailed, sFileName), LogEventType.CUSTOM_MESSAGE));
        }
        return result;
    }

    @Override
    public boolean removeHomeShortcut(String sFileName, String sFilePath) {
        boolean result = false;
        try {
            result = applicationPolicy.deleteHomeShortcut(sFileName, sFilePath);
        } catch (RuntimeException e) {
            LOGGER.warn("Unable to remove home shortcut", e);
        }
        // Unlike the add path, this log runs after the catch, so it also records result=false when
        // the policy call threw.
        LOGGER.debug(" Delete '{}' shortcut from '{}', result={}", sFileName, sFilePath, result);
        if (!result) {
            messageBus.send(DsMessage.create(context.getString(R.string.homeShortcutRemoveFailed, sFileName), LogEventType.CUSTOM_MESSAGE));
        }
        return result;
    }
}
