/*
 * Holds one pending action: its type, its localized title and description, the Message2 sent when
 * it is acted on, an optional storage id and a priority. The priority starts from the type's
 * default, and modifyPriority can change it. compareTo orders by ascending priority, so sorting
 * puts lower numbers first. equals and hashCode use priority, type, title, description and message
 * but not id, so two stored copies with different ids are equal.
 */
package app.pending;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;

public class PendingAction implements Comparable<PendingAction> {
    public static final String INTENT = "intent";
    /**
     * Shared message for actions that carry no data; the subclasses shown pass it to the
     * constructor that takes a Message2.
     */
    static final Message2 EMPTY = Message2.create("NO_DESTINATION", "NO_ACTION");
    /**
     * Stays null until setId is called; no constructor sets it.
     */
    private String id;
    private final PendingActionType type;
    private final String title;
    private final String description;
    private final Message2 message;
    private int priority;

    public PendingAction(PendingActionType type, String title, String description) {
        // Wraps a new empty MessageBundle in a NO_DESTINATION message instead of reusing EMPTY.
        this(type, title, description, new MessageBundle());
    }

    /**
     * Constructor for Pending Policy
     *
     * @param type        The type of the pending action
     * @param title       Title for the action
     * @param description Description of the pending action
     * @param messageData Message data
     */
    public PendingAction(PendingActionType type, String title, String description, MessageBundle messageData) {
        this(type, title, description, new Message2("NO_DESTINATION", "NO_ACTION", messageData));
    }

    public PendingAction(PendingActionType type, String title, String description, Message2 message) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.message = message;
        // Copies the type's default priority. A null type throws NullPointerException here, even
        // though equals allows for a null type.
        this.priority = type.getPriority();
    }


    @Override
    public int compareTo(PendingAction other) {
        // Integer.compare avoids overflow from subtraction; for priorities 2 and 5 it returns a
        // negative result, so 2 sorts first.
        return Integer.compare(this.getPriority(), other.getPriority());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PendingAction that = (PendingAction) o;
        if (priority != that.priority) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        return title != null ? title.equals(that.title) : that.title == null;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public Message2 getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    public PendingActionType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual 31 multiplier, so equal objects hash
        // alike. modifyPriority changes the hash, so an action should not be modified while it is
        // a key in a hash-based collection.
        int result = 0;
        result = 31 * result + priority;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    public void modifyPriority(int priority) {
        this.priority = priority;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "PendingAction{" +
                "id=" + id +
                ", type=" + type +
                ", priority=" + priority +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", message=" + message +
                '}';
    }
}
