/*
 * Collects message box settings with defaults and builds MessageBoxParams. It also reconstructs
 * params from a stream in the order MessageBoxParams.onResult writes them, and decodes a
 * comma-separated choice string produced by serializeChoices. Setters return the builder so calls
 * can be chained, and build can be called more than once.
 */
package app.dialog;

import com.google.common.base.Optional;

import commands.DsMessageType;

import app.util2.FailedUnlockAttemptManager;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxParamsBuilder {

    /**
     * Defaults are empty strings, timeout 0, not cancelable, the default message type, no icon, a
     * single OK button and an empty choice list.
     */
    private String message = "";
    private String title = "";
    private int timeout;
    private boolean cancelable;
    private String details = "";
    private DsMessageType messageType = DsMessageType.getDefaultMessageType();
    private IconType icon = IconType.NONE;
    private ButtonSet buttons = ButtonSet.OK;
    private List<String> choices = new ArrayList<String>();

    public static MessageBoxParams readFrom(FailedUnlockAttemptManager is) {
        String message = is.readString();
        String title = is.readString();
        int timeout = is.readInt();
        // An unknown icon name gives an absent Optional, which becomes INFORMATION below, and an
        // unknown button id becomes CUSTOM through ButtonSet.fromString.
        Optional<IconType> icon = IconType.forName(is.readString());
        ButtonSet buttons = ButtonSet.fromString(is.readString());
        DsMessageType messageType = DsMessageType.getMessageTypeById(is.readInt());
        // The count sizes the list, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        int size = is.readInt();
        List<String> choices = new ArrayList<String>(size);
        for (int i = 0; i < size; ++i) {
            choices.add(is.readString());
        }
        boolean cancelable = is.readBoolean();
        String details = is.readString();
        return (new MessageBoxParamsBuilder())
                .setTitle(title).setMessage(message).setTimeout(timeout)
                .setIcon(icon.or(IconType.INFORMATION))
                .setButtons(buttons)
                .setMessageType(messageType)
                .setChoices(choices)
                .setCancelable(cancelable)
                .setDetails(details)
                .build();
    }

    /**
     * Reverses the per-character escaping: '#' makes the next character literal, and a bare '&'
     * becomes a comma. Example: x#&y&z## becomes x&y,z#. A lone '#' at the very end is dropped,
     * since no character follows it.
     */
    private static String unescapeChoice(String choice) {
        StringBuilder builder = new StringBuilder();

        boolean unescape = false;
        for (int i = 0; i < choice.length(); ++i) {
            char ch = choice.charAt(i);
            if (unescape) {
                builder.append(ch);
                unescape = false;
            } else if (ch == MessageBoxParams.ESCAPE_CHAR) {
                unescape = true;
            } else if (ch == MessageBoxParams.ESCAPED_COMMA) {
                builder.append(MessageBoxParams.LIST_SEPARATOR);
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public MessageBoxParams build() {
        // The choices list is passed by reference, so mutating it after build changes every params
        // built from it.
        return new MessageBoxParams(title, message, timeout, cancelable, details, icon, buttons, messageType, choices);
    }

    public MessageBoxParamsBuilder setChoices(List<String> choices) {
        this.choices = choices;
        return this;
    }

    public MessageBoxParamsBuilder setButtons(ButtonSet buttons) {
        this.buttons = buttons;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageBoxParamsBuilder that = (MessageBoxParamsBuilder) o;

        if (timeout != that.timeout) return false;
        if (cancelable != that.cancelable) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (details != null ? !details.equals(that.details) : that.details != null) return false;
        if (messageType != that.messageType) return false;
        if (icon != that.icon) return false;
        if (buttons != that.buttons) return false;
        return !(choices != null ? !choices.equals(that.choices) : that.choices != null);

    }

    public MessageBoxParamsBuilder setDetails(String details) {
        this.details = details;
        return this;
    }

    public MessageBoxParamsBuilder setIcon(IconType icon) {
        this.icon = icon;
        return this;
    }

    public MessageBoxParamsBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public int hashCode() {
        // Starts from timeout rather than message, unlike MessageBoxParams.hashCode, and stays
        // consistent with this class's equals.
        int result = timeout;
        result = 31 * result + (cancelable ? 1 : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (messageType != null ? messageType.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (buttons != null ? buttons.hashCode() : 0);
        result = 31 * result + (choices != null ? choices.hashCode() : 0);
        return result;
    }

    public MessageBoxParamsBuilder setChoicesFromEncoded(String encodedChoices) {
        // split takes a regex, but a comma is literal there. String.split drops trailing empty
        // strings, so the trailing separator that serializeChoices adds leaves no empty last
        // entry. Example: a&b,c, gives the choices "a,b" and "c", while an empty input gives one
        // empty choice.
        String[] choices = encodedChoices.split(Character.toString(MessageBoxParams.LIST_SEPARATOR));
        List<String> choicesList = new ArrayList<String>(choices.length);
        for (String choice : choices) {
            choicesList.add(unescapeChoice(choice));
        }
        this.choices = choicesList;
        return this;
    }

    public MessageBoxParamsBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageBoxParamsBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public MessageBoxParamsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageBoxParamsBuilder setMessageType(DsMessageType messageType) {
        this.messageType = messageType;
        return this;
    }
}
