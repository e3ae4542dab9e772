package net.quaritor.mobicontrol.ui.views;

import java.util.Date;
import java.util.UUID;

/**
 * One message shown to the user (a message box), as the message list keeps it: its text, title,
 * when it came, whether the device was unlocked then, its timeout, default response, icon id,
 * whether it takes typed text, and its details. Each entry gets its own id.
 */
public class MessageEntryItem {
    private final String id;
    private final String text;
    private final String title;
    private final Date date;
    private final boolean unlocked;
    private final int timeout;
    private final String defaultResponse;
    private final int icon;
    private final boolean cancelable;
    private final String details;

    public MessageEntryItem(String text, String title, Date date, boolean unlocked, int timeout,
                            String defaultResponse, int icon, boolean cancelable, String details) {
        this(UUID.randomUUID().toString(), text, title, date, unlocked, timeout, defaultResponse, icon, cancelable, details);
    }

    public MessageEntryItem(String id, String text, String title, Date date, boolean unlocked, int timeout,
                            String defaultResponse, int icon, boolean cancelable, String details) {
        this.id = id;
        this.text = text;
        this.title = title;
        this.date = date;
        this.unlocked = unlocked;
        this.timeout = timeout;
        this.defaultResponse = defaultResponse;
        this.icon = icon;
        this.cancelable = cancelable;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getDefaultResponse() {
        return defaultResponse;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "MessageEntryItem{id=" + id + ", title=" + title + ", date=" + date + ", unlocked=" + unlocked
                + ", timeout=" + timeout + '}';
    }
}
