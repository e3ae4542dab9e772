package app.messages;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

/**
 * The agent's record of the message boxes sent to the user: {@link #format} files an entry in the
 * message list, keeps it as an open dialog, and answers the entry's id, which then names the dialog;
 * {@link #removeDialog} closes that dialog (the entry stays in the list). The message center
 * ({@code messagecenter.MessageCenterService}) deletes entries from the list.
 */
@Singleton
public class MessageFormatter {
    private final Map<String, MessageEntryItem> messages = new LinkedHashMap<>();
    private final Set<String> openDialogs = new LinkedHashSet<>();

    public synchronized String format(MessageEntryItem entry) {
        messages.put(entry.getId(), entry);
        openDialogs.add(entry.getId());
        return entry.getId();
    }

    public synchronized void removeDialog(String dialogId) {
        openDialogs.remove(dialogId);
    }

    public synchronized boolean isDialogOpen(String dialogId) {
        return openDialogs.contains(dialogId);
    }

    public synchronized Optional<MessageEntryItem> getMessage(String id) {
        return Optional.ofNullable(messages.get(id));
    }

    public synchronized void removeMessage(String id) {
        messages.remove(id);
    }

    public synchronized void removeAllMessages() {
        messages.clear();
    }

    public synchronized List<MessageEntryItem> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages.values()));
    }
}
