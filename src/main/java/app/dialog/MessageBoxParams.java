/*
 * Holds the settings of one message box and writes them to a stream object in a fixed order that
 * MessageBoxParamsBuilder.readFrom reads back field by field. Choices can also be flattened into
 * one comma-separated string by serializeChoices, which setChoicesFromEncoded in the builder
 * decodes. equals and hashCode cover every field, while toString prints only title, message,
 * timeout, buttons and icon.
 */
package app.dialog;

import commands.DsMessageType;

import app.util2.ResultCallback;
import app.util2.FailedUnlockAttemptManager;

import java.util.List;
import java.util.Locale;

public class MessageBoxParams implements ResultCallback {
    /**
     * The three characters below form the choice encoding: a comma separates entries, '&' stands
     * for a comma inside an entry, and '#' makes the next character literal.
     */
    final static char LIST_SEPARATOR = ',';
    final static char ESCAPED_COMMA = '&';
    final static char ESCAPE_CHAR = '#';

    private final String title;
    private final String message;
    private final int timeout;
    private final boolean cancelable;
    private final String details;
    private final DsMessageType messageType;
    private final IconType icon;
    private final ButtonSet buttons;
    /**
     * Stored by reference, so params built by MessageBoxParamsBuilder hold the very list the
     * builder had.
     */
    private final List<String> choices;

    public MessageBoxParams(String title, String message, int timeout, boolean cancelable, String details, IconType icon,
                            ButtonSet buttons, DsMessageType messageType, List<String> choices) {
        this.title = title;
        this.message = message;
        this.timeout = timeout;
        this.cancelable = cancelable;
        this.details = details;
        this.icon = icon;
        this.buttons = buttons;
        this.messageType = messageType;
        this.choices = choices;
    }

    @Override
    public void onResult(final FailedUnlockAttemptManager os) {
        os.writeString(message);
        os.writeString(title);

        os.writeInt(timeout);
        os.writeString(icon.name());
        os.writeString(buttons.getId());
        os.writeInt(messageType.getId());
        os.writeInt(choices.size());
        for (String choice : choices) {
            os.writeString(choice);
        }
        os.writeBoolean(cancelable);
        os.writeString(details);
    }

    public int getTimeout(){
        return timeout;
    }

    public List<String> getChoices(){
        return choices;
    }

    public ButtonSet getButtons(){
        return buttons;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageBoxParams that = (MessageBoxParams) o;

        if (timeout != that.timeout) return false;
        if (cancelable != that.cancelable) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (details != null ? !details.equals(that.details) : that.details != null) return false;
        if (messageType != that.messageType) return false;
        if (icon != that.icon) return false;
        if (buttons != that.buttons) return false;
        // Enum fields are compared by identity, and choices uses List.equals, so order matters.
        return !(choices != null ? !choices.equals(that.choices) : that.choices != null);

    }

    public IconType getIcon() {
        return icon;
    }

    public String getMessage(){
        return message;
    }

    public String serializeChoices() {
        StringBuilder builder = new StringBuilder(choices.size());

        // Only LIST_SEPARATOR, ESCAPE_CHAR and ESCAPED_COMMA are escaped, which is enough for round-tripping
        String escapeChar = Character.toString(ESCAPE_CHAR);
        String escapedComma = Character.toString(ESCAPED_COMMA);
        String listSeparator = Character.toString(LIST_SEPARATOR);
        // Worked example: the choice a,b#c&d becomes a&b##c#&d. Each entry is followed by a comma,
        // so [x, y] gives x,y, with a trailing separator. Escaping '#' first keeps the later '#&'
        // insertions from being doubled.
        for (String choice : choices) {
            builder.append(choice.replaceAll(escapeChar, escapeChar + escapeChar)    // escape existing escape chars
                            .replaceAll(escapedComma, escapeChar + escapedComma)    // escape existing escapedComma chars
                            .replaceAll(listSeparator, escapedComma));              // replace comma with escapedComma char
            builder.append(',');
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares, using multiplier 31, so equal objects get
        // equal hashes.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + timeout;
        result = 31 * result + (cancelable ? 1 : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (messageType != null ? messageType.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (buttons != null ? buttons.hashCode() : 0);
        result = 31 * result + (choices != null ? choices.hashCode() : 0);
        return result;
    }

    public String getTitle(){
        return title;
    }

    public DsMessageType getMessageType() {
        return messageType;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH,"MessageBoxParams [Title=%s, Message=%s, Timeout=%d, Buttons=%s, Icon=%s]",
                title,message,timeout,buttons,icon);
    }

}
