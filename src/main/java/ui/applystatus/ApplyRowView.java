/*
 * Holds the views of one apply-status row and redraws them from an ApplyEntry. bind tints both
 * progress bars, sets the subtitle's visibility, hides the spinner and sets the title. It then
 * calls updateState, which switches on the entry's status to set the icon, subtitle, title style
 * and progress bar. An ERROR row whose failure is TEMPORARY also hands a retry action to the
 * presenter.
 */
package ui.applystatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import enrollment2.ColorIds;
import enrollment2.DrawableIds;
import enrollment2.StringIds;
import enrollment2.ThemeIds;
import enrollment2.ViewIds;

import app.util2.StringUtils;

import strings.StringKey;
import strings.StringRetriever;

import java.util.Map;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import app.enrollment4.ConfigurationItemType;
import app.enrollment5.WifiToggleTask;
import app.events2.FailureType;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

public class ApplyRowView {
    private final Context context;
    private final TextView titleText;
    private final ImageView iconView;
    private final ProgressBar spinner;
    private final ProgressBar progressBar;
    private final TextView percentText;
    private final TextView subtitleText;
    private final KickoffPresenter controller;

    public ApplyRowView(Context context, KickoffPresenter controller, View view) {
        this.context = context;
        this.controller = controller;
        // Views are looked up once in the given row layout; percentText is the only one the code
        // null-checks before use.
        this.titleText = view.findViewById(ViewIds.viewProgress);
        this.iconView = view.findViewById(ViewIds.viewMenu);
        this.spinner = view.findViewById(ViewIds.viewToolbar);
        this.progressBar = view.findViewById(ViewIds.viewPanel);
        this.percentText = view.findViewById(ViewIds.viewSwitch);
        this.subtitleText = view.findViewById(ViewIds.viewFooter);
    }

    private void updateState(ApplyEntry entry, String resultMessage, String subtitle) {
        // Depends on bind having already hidden the spinner and set the subtitle's visibility,
        // since each branch changes only what differs for its state.
        switch (entry.getStatus()) {
            case IDLE:
                this.showIdleState();
                break;
            case APPLIED:
                this.showAppliedState();
                break;
            case ERROR:
                this.showErrorState(this.controller, entry, resultMessage);
                break;
            case APPLYING:
                this.showApplyingState(entry, subtitle);
                break;
            default:
                // Reached only for an ApplyStatus value without a case above, so a new status
                // value needs its own branch.
                Preconditions.fail("Unhandled UI state!");
        }
    }

    private void showAppliedState() {
        this.appliedTitleColor();
        // Applied and idle rows hide the subtitle even when bind made it visible for a non-empty
        // message.
        this.subtitleText.setVisibility(View.GONE);
        this.iconView.setVisibility(View.VISIBLE);
        this.iconView.clearAnimation();
        this.iconView.setImageResource(DrawableIds.drawableAlert);
        this.hideProgress();
    }

    private void showApplyingState(ApplyEntry entry, String subtitle) {
        this.applyingTitleColor();
        this.iconView.setVisibility(View.GONE);
        // Applying is the only state that shows the spinner, because bind hides it before every
        // state change.
        this.spinner.setVisibility(View.VISIBLE);
        this.subtitleText.setText(subtitle);
        // Long-running features also show the determinate bar, with the timing offset as progress
        // and the size as maximum, both longs cast to int.
        if (entry.getFeature().isLongRunning()) {
            this.showProgress((int) entry.getStartTime(), (int) entry.getEndTime());
        } else {
            this.hideProgress();
        }
    }

    private void showErrorState(KickoffPresenter controller, ApplyEntry entry, String resultMessage) {
        this.hideProgress();
        // Only a TEMPORARY failure enables retry, passing the presenter's retryIfNeeded as the
        // action; each bind of such a row calls enableRetry again.
        if (entry.getResult() == FailureType.TEMPORARY) {
            controller.enableRetry(controller::retryIfNeeded);
        }
        // Visibility was already set in bind from whether the result message or subtitle is
        // non-empty.
        this.subtitleText.setText(resultMessage);
        this.iconView.setVisibility(View.VISIBLE);
        this.iconView.clearAnimation();
        this.iconView.setImageResource(DrawableIds.drawableIcon);
        // Error rows use the dialog text appearance; the other three states use the default one.
        TextViewCompat.setTextAppearance(this.titleText, ThemeIds.themeDialog);
    }

    private void showIdleState() {
        this.idleTitleColor();
        this.subtitleText.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the icon's space, so idle rows line up with rows that
        // show an icon.
        this.iconView.setVisibility(View.INVISIBLE);
        this.iconView.clearAnimation();
        this.hideProgress();
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
        if (this.percentText != null) {
            this.percentText.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"SetTextI18n"})
    private void showProgress(int startProgress, int endProgress) {
        this.progressBar.setProgress(startProgress);
        this.progressBar.setMax(endProgress);
        this.progressBar.setVisibility(View.VISIBLE);
        if (this.percentText != null) {
            // Truncated integer percent: start 3 of end 8 gives 37.5, shown as "37%". With end 0
            // the double division gives infinity or NaN, which casts to Integer.MAX_VALUE or 0.
            this.percentText.setText((int) ((double) startProgress / endProgress * 100.0) + "%");
            this.percentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applying, applied and idle titles all use themeDefault; only the error state applies a
     * different appearance.
     */
    private void applyingTitleColor() {
        TextViewCompat.setTextAppearance(titleText, ThemeIds.themeDefault);
    }

    private void appliedTitleColor() {
        TextViewCompat.setTextAppearance(titleText, ThemeIds.themeDefault);
    }

    private void idleTitleColor() {
        TextViewCompat.setTextAppearance(titleText, ThemeIds.themeDefault);
    }

    private void tintProgressBar(ProgressBar progressBar, int colorId) {
        // mutate gives this bar its own drawable state, so the color filter does not spread to
        // other views sharing the same drawable.
        Drawable progressBarDrawable = progressBar.getIndeterminateDrawable().mutate();
        // SRC_IN keeps the drawable's shape and replaces its colors with the color resolved from
        // the resource id.
        progressBarDrawable.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(this.context, colorId), PorterDuff.Mode.SRC_IN));
        progressBar.setIndeterminateDrawable(progressBarDrawable);
    }

    public void bind(ApplyEntry entry, String resultMessage, String subtitle, StringRetriever renderer, Map<ConfigurationItemType, StringKey> featureViews) {
        // Tinting is redone on every bind, including for reused rows.
        this.tintProgressBar(this.spinner, ColorIds.colorPrimary);
        this.tintProgressBar(this.progressBar, ColorIds.colorAccent);
        // Shown when either text is non-empty; an APPLYING row with no result message but a
        // subtitle still shows it.
        if (!StringUtils.isNullOrEmpty(resultMessage) || !StringUtils.isNullOrEmpty(subtitle)) {
            this.subtitleText.setVisibility(View.VISIBLE);
        } else {
            this.subtitleText.setVisibility(View.GONE);
        }

        this.spinner.setVisibility(View.GONE);
        // The Wi-Fi toggle item's title depends on the current Wi-Fi state.
        if (entry.getFeature().getCode() == ConfigurationItemType.WIFI_ON_OFF.getCode()) {
            if (WifiToggleTask.getWifiState() == WifiToggleTask.STATE_ENABLED) {
                this.titleText.setText(this.context.getText(StringIds.stringDecline));
            } else {
                this.titleText.setText(this.context.getText(StringIds.stringConfirm));
            }
        } else {
            // A feature missing from featureViews passes null to retrieve.
            this.titleText.setText(renderer.retrieve(featureViews.get(entry.getFeature())));
        }

        // Runs last so the status can override the subtitle visibility and spinner set above.
        this.updateState(entry, resultMessage, subtitle);
    }
}
