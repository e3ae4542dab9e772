/*
 * Implements CustomMessageSender by sending messages over the MessageBus. Each of the twelve
 * methods follows one pattern: read the string resource UiStringIds.customMessageN from the
 * Context, wrap it in a DsMessage of type LogEventType.CUSTOM_MESSAGE, and pass it to sendMessage.
 * The method number matches the resource number in all twelve, so a new message needs both a
 * resource and a method. The text is read from resources at call time, so it follows the current
 * locale configuration.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import comm.messages.LogEventType;
import app.messagebus.MessageBus;
import ui.UiStringIds;

public class PermissionMessageSender implements CustomMessageSender {

    private final Context context;
    /**
     * Despite its name, this field is the MessageBus, and it is the only outgoing channel used
     * here.
     */
    private final MessageBus messageSender;

    @Inject
    public PermissionMessageSender(Context context, MessageBus messageSender) {
        this.context = context;
        this.messageSender = messageSender;
    }

    @Override
    public void sendCustomMessage1() {
        // getString throws Resources.NotFoundException if the id has no resource, and nothing here
        // catches it.
        final String message = context.getString(UiStringIds.customMessage1);
        // All twelve methods use the same event type, so a receiver can tell them apart only by
        // the text.
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage2() {
        // Same three steps as sendCustomMessage1, with the second resource id; the remaining
        // methods follow this pattern with their own ids.
        final String message = context.getString(UiStringIds.customMessage2);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage3() {
        final String message = context.getString(UiStringIds.customMessage3);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage4() {
        final String message = context.getString(UiStringIds.customMessage4);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage5() {
        final String message = context.getString(UiStringIds.customMessage5);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage6() {
        final String message = context.getString(UiStringIds.customMessage6);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage7() {
        final String message = context.getString(UiStringIds.customMessage7);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage8() {
        final String message = context.getString(UiStringIds.customMessage8);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage9() {
        final String message = context.getString(UiStringIds.customMessage9);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage10() {
        final String message = context.getString(UiStringIds.customMessage10);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage11() {
        final String message = context.getString(UiStringIds.customMessage11);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }

    @Override
    public void sendCustomMessage12() {
        final String message = context.getString(UiStringIds.customMessage12);
        DsMessage dsMessage = DsMessage.create(message, LogEventType.CUSTOM_MESSAGE);
        messageSender.sendMessage(dsMessage);
    }
}
