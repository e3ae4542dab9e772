/*
 * Builds and tracks authentication dialogs: an NFC error dialog with proceed and cancel buttons,
 * an animated icon that repeats and a message chosen by error code, and a progress dialog with a
 * rotating spinner and a close icon. The dialog field holds the dialog last shown, and the public
 * show methods return early while it is showing, so a request made during that time is dropped.
 * The handler and animationRunnable fields are set only while an NFC dialog animates. The button
 * handlers and the dismiss listener clear both together through clearAnimationCallbacks. Error
 * codes become text through the static errorMessages map and the injected StringProvider.
 */
package lockdown.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.inject.Inject;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.lockdown.ErrorCode;

import net.quaritor.mobicontrol.core.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.resources4.StringProvider;

import toast.ToastManager;

public final class AuthProgressDialogHelper {
    /**
     * Screen width in dp at or below which the NFC dialog layout is narrowed; wider screens keep
     * the layout's own width.
     */
    private static final int MAX_WIDTH_DP = 400;

    @NotNull
    private final ToastManager toastManager;
    /**
     * The dialog currently tracked, or null; it is read by the show guards and reset by
     * dismissDialog and by the NFC dialog's dismiss listener and cancel button.
     */
    @Nullable
    private Dialog dialog;
    /**
     * Main-looper handler that reposts the icon animation; set only when the NFC icon is an
     * AnimatedVectorDrawable.
     */
    @Nullable
    private Handler handler;
    /**
     * Self-reposting animation step, always set and cleared together with handler so that
     * clearAnimationCallbacks finds both or neither.
     */
    @Nullable
    private Runnable animationRunnable;
    @NotNull
    private final StringProvider resourceStringMap;
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Codes absent from this map leave the layout's default message text in place; the two
     * tag-association codes share one string.
     */
    @NotNull
    private static final Map<ErrorCode, Integer> errorMessages = MapsKt.mapOf(
            TuplesKt.to(ErrorCode.ERROR_CODE_TAG_NOT_ASSOCIATED, R.string.nfc_tag_not_associated),
            TuplesKt.to(ErrorCode.ERROR_CODE_TAG_ASSOCIATION_NOT_ALLOWED, R.string.nfc_tag_not_associated),
            TuplesKt.to(ErrorCode.ERROR_CODE_PIN_NOT_CONFIGURED, R.string.nfc_tag_pin_not_configured),
            TuplesKt.to(ErrorCode.ERROR_CODE_POLICY_NOT_CONFIGURED, R.string.nfc_tag_policy_not_configured));

    @Inject
    public AuthProgressDialogHelper(@NotNull ToastManager toastManager, @NotNull StringProvider resourceStringMap) {
        Intrinsics.checkNotNullParameter(toastManager, "toastManager");
        Intrinsics.checkNotNullParameter(resourceStringMap, "resourceStringMap");
        this.toastManager = toastManager;
        this.resourceStringMap = resourceStringMap;
    }

    // On narrow screens the layout is shrunk to leave a 40dp margin.
    private final void resizeDialogView(Dialog dialog, int viewId) {
        LinearLayout linearLayout = dialog.findViewById(viewId);
        // A missing layout id makes the resize a no-op rather than an error.
        if (linearLayout != null) {
            DisplayMetrics displayMetrics = dialog.getContext().getResources().getDisplayMetrics();
            // Example: 1080 px at density 3.0 gives 360 dp, which is not above 400, so the width
            // becomes (360 - 40) * 3 = 960 px.
            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;

            if (screenWidthDp <= MAX_WIDTH_DP) {
                ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
                params.width = (int) ((screenWidthDp - 40) * displayMetrics.density);
                linearLayout.setLayoutParams(params);
                linearLayout.requestLayout();
            }
        }
    }


    /**
     * Builds the NFC error dialog, starts its icon animation, wires both buttons, and records the
     * dialog in the field only after show(). Each button dismisses the dialog, stops the
     * animation, then runs its own callback, so a callback never runs while the animation is still
     * looping.
     */
    private void showNfcNotMappedDialog(@NotNull final Activity activity, @NotNull final Function0<Unit> onProceed, @NotNull final Function0<Unit> onCancel, @NotNull ErrorCode errorCode) {
        final Dialog dialog = createDialog(activity);
        dialog.setContentView(R.layout.dialog_nfc_not_mapped);
        resizeDialogView(dialog, R.id.dialog_nfc_not_mapped_layout);

        // A transparent window background with wrap-content size lets the layout's own shape and
        // the width from resizeDialogView decide how the dialog looks.
        Window window = dialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside taps do not close it; only the two buttons, dismissDialog, or
        // another dismiss() call do.
        dialog.setCancelable(false);
        ImageView imageView = dialog.findViewById(R.id.ivAuthFailureTick);
        final Drawable drawable = null != imageView ? imageView.getDrawable() : null;
        // Any other drawable type skips the animation setup entirely, so handler and
        // animationRunnable keep their previous values.
        if (drawable instanceof AnimatedVectorDrawable) {
            handler = new Handler(Looper.getMainLooper());
            // Restarts the animation every 1.5 seconds until the callbacks are cleared.
            animationRunnable = () -> {
                ((AnimatedVectorDrawable) drawable).start();
                // Reposting through the fields means that once clearAnimationCallbacks nulls them,
                // a run already in progress does not schedule another.
                if (animationRunnable != null && handler != null) {
                    handler.postDelayed(animationRunnable, 1500);
                }
            };
            if (null != handler) {
                // The first frame starts at once; the 1500 ms delay applies only between repeats.
                handler.post(animationRunnable);
            }
        }

        AppCompatButton appCompatButton = dialog.findViewById(R.id.proceedButton);
        if (null != appCompatButton) {
            appCompatButton.setOnClickListener((View view) -> {
                dialog.dismiss();
                // Clearing here as well as in the dismiss listener stops the loop before onProceed
                // runs, whenever the listener itself fires; a second clear is harmless because it
                // only nulls the fields.
                clearAnimationCallbacks();
                onProceed.invoke();
            });
        }
        TextView apply = dialog.findViewById(R.id.cancelButton);
        if (null != apply) {
            apply.setOnClickListener((View view) -> {
                dialog.dismiss();
                clearAnimationCallbacks();
                onCancel.invoke();
                this.dialog = null;
            });
        }
        final TextView textView = dialog.findViewById(R.id.tvNfcMessage);
        // Throws if the layout has no tvNfcMessage view, unlike the button lookups, which tolerate
        // a missing view.
        Intrinsics.checkNotNullExpressionValue(textView, "findViewById(...)");
        // An unmapped code yields null, which applyMessage ignores.
        applyMessage(textView, getErrorMessage(errorCode));
        // Also covers dismissal from outside this method, such as dismissDialog, so the field and
        // the animation are reset however the dialog closes.
        dialog.setOnDismissListener((DialogInterface dialogInterface) -> {
            this.dialog = null;
            clearAnimationCallbacks();
        });
        dialog.show();
        this.dialog = dialog;
    }

    /**
     * Looks the code up in errorMessages and resolves the resource id through StringProvider;
     * returns null when the code has no entry.
     */
    private final String getErrorMessage(ErrorCode errorCode) {
        Integer messageKey = errorMessages.get(errorCode);
        if (messageKey != null) {
            int resId = messageKey;
            return resourceStringMap.get(resId);
        }
        return null;
    }

    private final void applyMessage(TextView textView, String message) {
        if (message != null) {
            textView.setText(message);
        }
    }

    /**
     * Unlike showProgressDialog, this builds and shows the dialog on the calling thread without
     * posting to the UI thread.
     */
    public final void showNfcErrorDialog(@NotNull AppCompatActivity activity, @NotNull Function0<Unit> onProceed, @NotNull Function0<Unit> onCancel, ErrorCode errorCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onProceed, "onProceed");
        Intrinsics.checkNotNullParameter(onCancel, "onCancel");
        Intrinsics.checkNotNullParameter(errorCode, "lockdownNfcValidateErrorCode");
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        showNfcNotMappedDialog(activity, onProceed, onCancel, errorCode);
    }

    /**
     * If the referenced activity has already been collected, nothing is shown and neither callback
     * is invoked.
     */
    public final void showNfcErrorDialogFromRef(@NotNull WeakReference<Activity> activity, @NotNull Function0<Unit> onProceed, @NotNull Function0<Unit> onCancel, ErrorCode errorCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(onProceed, "onProceed");
        Intrinsics.checkNotNullParameter(onCancel, "onCancel");
        Intrinsics.checkNotNullParameter(errorCode, "lockdownNfcValidateErrorCode");
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        final Activity activity2 = activity.get();
        if (null != activity2) {
            showNfcNotMappedDialog(activity2, onProceed, onCancel, errorCode);
        }
    }


    /**
     * The guard runs on the caller's thread, but the dialog is built inside runOnUiThread and the
     * field is assigned only after show() in that block. Closing through the icon calls
     * dismissDialog and then, when finishActivityOnClose is true, finishes the activity.
     */
    public final void showProgressDialog(@NotNull final Activity activity, @NotNull final String message, final boolean finishActivityOnClose) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(message, "message");
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            final Dialog dialog = createDialog(activity);
            dialog.setContentView(R.layout.dialog_progress);

            Window window = dialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            // No dismiss listener is set for this dialog, so the field is cleared only through
            // dismissDialog, which the close icon calls.
            dialog.setCancelable(false);
            TextView textView = dialog.findViewById(R.id.tvMessage);
            if (null != textView) {
                textView.setText(message);
            }
            ImageView imageView = dialog.findViewById(R.id.ivClose);
            if (null != imageView) {
                imageView.setOnClickListener((View view) -> {
                    dismissDialog();
                    if (finishActivityOnClose) {
                        activity.finish();
                    }
                });

            }

            // The imageView variable is reused: from here on it refers to the spinner, which is
            // made visible and given the rotate animation.
            imageView = dialog.findViewById(R.id.ivSpinner);
            if (null != imageView) {
                imageView.setVisibility(View.VISIBLE);
            }
            if (null != imageView) {
                imageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.rotate));
            }
            dialog.show();
            this.dialog = dialog;
        });
    }

    /**
     * Delegates straight to ToastManager with a string resource id.
     */
    public final void showResourceToast(int resId) {
        this.toastManager.showToast(resId);
    }

    @SuppressLint("KotlinNonNullAssertionOperator")
    private void clearAnimationCallbacks() {
        if (null != handler) {
            Intrinsics.checkNotNull(animationRunnable);
            handler.removeCallbacks(animationRunnable);
        }
        handler = null;
        animationRunnable = null;
    }

    @NotNull
    public final Dialog createDialog(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new Dialog(context);
    }

    /**
     * Safe to call when nothing is tracked; for the NFC dialog, its dismiss listener also stops
     * the animation.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
