/*
 * Keeps one authentication bottom sheet in front at a time, as a process-wide singleton. showSheet
 * maps an event type to a sheet fragment and tags it "BOTTOM_SHEET_" plus the event name. It
 * dismisses the sheet recorded in the static currentSheetTag when that tag differs, then shows the
 * new sheet and records its tag. A request is ignored when a fragment with the new tag already
 * exists. reset has an empty body.
 */
package lockdown.auth;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.lockdown.auth.AuthEventType;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BottomSheetManager {
    /**
     * Static, so it is shared by every FragmentManager passed to showSheet; it is updated after
     * each show attempt, including one that threw.
     */
    private static String currentSheetTag;
    private static final Logger logger;
    @NotNull
    public static final BottomSheetManager INSTANCE = new BottomSheetManager();

    private BottomSheetManager() {
    }

    /**
     * Unlisted event types return null, and showSheet then shows nothing and leaves
     * currentSheetTag unchanged.
     */
    private final BottomSheetDialogFragment createSheet(AuthEventType eventType) {
        switch (eventType) {
            case NFC_SCAN:
                return new NfcBottomSheetFragment();
            case AUTH_SUCCESS:
                return new SuccessAuthSheet();
            case AUTH_FAILED:
                return new FailedAuthSheet();
            case IDP_PROVIDERS_LIST:
                return new IdentityProviderFragment();
            default:
                return null;
        }
    }

    public static void reset() {
    }

    private final String buildSheetTag(AuthEventType eventType) {
        // For example, NFC_SCAN yields "BOTTOM_SHEET_NFC_SCAN".
        return "BOTTOM_SHEET_" + eventType.name();
    }

    private final boolean isOtherSheetShowing(Fragment existingFragment, String newTag) {
        // True only when the recorded sheet is still present and added and its tag differs from
        // the requested one.
        return null != existingFragment && existingFragment.isAdded() && !Intrinsics.areEqual(currentSheetTag, (Object) newTag);
    }

    public final String getCurrentSheetTag() {
        return currentSheetTag;
    }

    public final void setCurrentSheetTag(String tag) {
        currentSheetTag = tag;
    }

    public final void showSheet(@NotNull FragmentManager fragmentManager, @NotNull AuthEventType eventType) {
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(eventType, "type");
        String buildSheetTag = buildSheetTag(eventType);
        // A sheet with this tag already in the manager means the request is dropped.
        if (null == fragmentManager.findFragmentByTag(buildSheetTag)) {
            BottomSheetDialogFragment createSheet = createSheet(eventType);
            Fragment existingFragment = fragmentManager.findFragmentByTag(currentSheetTag);
            if (isOtherSheetShowing(existingFragment, buildSheetTag)) {
                DialogFragment dialogFragment = null;
                // A fragment that is not a DialogFragment is left in place and the new sheet is
                // shown over it.
                if (existingFragment instanceof DialogFragment) {
                    dialogFragment = (DialogFragment) existingFragment;
                }
                if (null != dialogFragment) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            } else if (null != existingFragment && Intrinsics.areEqual(currentSheetTag, (Object) buildSheetTag)) {
                return;
            }
            if (null != createSheet) {
                try {
                    createSheet.show(fragmentManager, buildSheetTag);
                } catch (Exception e) {
                    // Show failures, such as a state-loss exception, are logged and not rethrown.
                    logger.error("Unable to show bottom sheet", (Throwable) e);
                }
                // Assigned after the try block, so a failed show still becomes the recorded sheet.
                currentSheetTag = buildSheetTag;
            }
        }
    }

    static {
        Logger logger2 = LoggerFactory.getLogger(BottomSheetManager.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
    }
}
