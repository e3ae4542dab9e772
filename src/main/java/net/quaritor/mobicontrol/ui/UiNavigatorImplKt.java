/*
 * Turns UiNavigator.Flag values into the Intent flag bits that UiNavigatorImpl.startScreen adds to
 * its launch intent.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Intent;

import errors.UnexpectedStatusException;

public final class UiNavigatorImplKt {

    /**
     * Each Flag maps to exactly one Intent constant; a constant without a case throws.
     */
    private static int getAsIntentFlag(UiNavigator.Flag flag) {
        switch (flag) {
            case ACTIVITY_NEW_TASK:
                return Intent.FLAG_ACTIVITY_NEW_TASK;
            case ACTIVITY_CLEAR_TOP:
                return Intent.FLAG_ACTIVITY_CLEAR_TOP;
            case ACTIVITY_MULTIPLE_TASK:
                return Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            case ACTIVITY_NO_ANIMATION:
                return Intent.FLAG_ACTIVITY_NO_ANIMATION;
            default:
                throw new UnexpectedStatusException();
        }
    }

    static final int getAsIntentFlags(UiNavigator.Flag[] flags) {
        // An empty array means the caller asked for nothing, so the new-task default applies. Once
        // any flag is given, NEW_TASK is included only if it is listed.
        if (flags.length == 0) {
            return Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        int intentFlags = 0;
        for (UiNavigator.Flag flag : flags) {
            // OR-ing makes repeats harmless: two CLEAR_TOP entries give the same bits as one.
            intentFlags |= UiNavigatorImplKt.getAsIntentFlag(flag);
        }
        return intentFlags;
    }

}
