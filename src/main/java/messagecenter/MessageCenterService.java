package messagecenter;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import app.messages.MessageFormatter;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * The message center's view of the messages sent to the user (written from its callers, the
 * message center panes): the entries that {@link MessageFormatter} files for each message box,
 * newest last, one looked up by its id, and deleting one or all of them. A deleted message leaves
 * an open dialog of it as it is.
 */
public class MessageCenterService {
    private final MessageFormatter messages;

    @Inject
    public MessageCenterService(final MessageFormatter messages) {
        this.messages = messages;
    }

    public List<MessageEntryItem> getMessages() {
        return messages.getMessages();
    }

    public Optional<MessageEntryItem> getMessage(final String id) {
        return Optional.fromNullable(messages.getMessage(id).orElse(null));
    }

    public void deleteMessage(final String id) {
        messages.removeMessage(id);
    }

    public void deleteAllMessages() {
        messages.removeAllMessages();
    }
}
