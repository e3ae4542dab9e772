/*
 * Package-private enum that pairs a numeric DS message-box code with the button set and icon used
 * for it. getMessageType parses a code string and falls back to MB_OK.
 */
package commands;

import com.google.common.base.Optional;

import app.dialog.ButtonSet;
import app.dialog.IconType;
import app.util2.ParseUtils;

/**
 * Enum, that represents types of message box used in DS UI
 *
 */
enum MessageBoxType {
    MB_OK(1, ButtonSet.OK, IconType.INFORMATION),
    MB_YES_NO(2, ButtonSet.YES_NO, IconType.QUESTION),
    MB_ICON_EXCLAMATION(3, ButtonSet.OK, IconType.EXCLAMATION),
    /**
     * This entry shares the question icon with MB_YES_NO but uses OK_CANCEL buttons instead of
     * YES_NO.
     */
    MB_ICON_QUESTION(4, ButtonSet.OK_CANCEL , IconType.QUESTION),
    MB_ICON_ERROR(5, ButtonSet.OK, IconType.ERROR);

    private final int dsMessageId;
    private final ButtonSet buttons;
    private final IconType iconType;

    MessageBoxType(int dsMessageId, ButtonSet buttons, IconType iconType) {
        this.dsMessageId = dsMessageId;
        this.buttons = buttons;
        this.iconType = iconType;
    }

    static MessageBoxType getDefaultMessageType() {
        return MB_OK;
    }

    /**
     * Parses dsId as an integer and scans for the matching code. "2" gives MB_YES_NO with YES_NO
     * buttons and a question icon, while "9" or "abc" give MB_OK. The fallback returns MB_OK
     * directly rather than calling getDefaultMessageType, so the two must be changed together.
     */
    static MessageBoxType getMessageType(String dsId) {
        Optional<Integer> parsed = ParseUtils.parseInt(dsId);
        if ( parsed.isPresent() ) {
            int dsMessageId = parsed.get();
            for ( MessageBoxType messageBoxType: MessageBoxType.values() ) {
                if ( messageBoxType.getDsMessageId() == dsMessageId ) {
                    return messageBoxType;
                }
            }
        }
        return  MB_OK;
    }

    ButtonSet getButtons() {
        return buttons;
    }

    int getDsMessageId() {
        return dsMessageId;
    }

    IconType getIconType() {
        return iconType;
    }
}
