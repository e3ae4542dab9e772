/*
 * Binds one catalog entry to a list row: title, icon, version, mandatory and new markers, an
 * optional source label and an action button. bind fills the plain views, then setButtonState
 * chooses the button text and enabled state. That choice depends on the entry's install state,
 * version state, launch intent and rating. A spinner replaces the text while the entry is
 * installing or downloading. The two static maps turn states into string resources and must hold a
 * label for any state that reaches them.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.EnumMap;
import java.util.Locale;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import app.catalog.AppCatalogEntry;
import app.catalog.AppInstallState;
import app.catalog.AppType;
import app.catalog.CatalogAppType;
import app.catalog.VersionState;

/** View Holder for App catalog applications */
class AppCatalogViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the button labels for entries that are not installed; setButtonState requires the
     * entry's install state to be present here.
     */
    private static final EnumMap<AppInstallState, Integer> INSTALLATION_STATE_MAP =
            new EnumMap<>(AppInstallState.class);

    /**
     * Holds the button labels for installed entries, keyed by version state.
     */
    private static final EnumMap<VersionState, Integer> VERSION_STATE_MAP =
            new EnumMap<>(VersionState.class);

    private final Context context;
    final ImageView icon;
    final TextView title;
    final TextView textViewVersion;
    final TextView button;
    final ProgressBar progressBar;
    final TextView mandatoryView;
    /**
     * May be null, because bind allows a row layout without a badge view.
     */
    private final TextView badge;
    final TextView appSource;

    static {
        INSTALLATION_STATE_MAP.put(AppInstallState.DOWNLOAD_FAILED, R.string.str_cap_download_failed);
        INSTALLATION_STATE_MAP.put(AppInstallState.DOWNLOADING, R.string.str_cap_downloading);
        INSTALLATION_STATE_MAP.put(AppInstallState.NOT_INSTALLED, R.string.str_cap_install);
        INSTALLATION_STATE_MAP.put(AppInstallState.INSTALL_FAILED, R.string.str_cap_install_failed);
        INSTALLATION_STATE_MAP.put(AppInstallState.INSTALLED, R.string.str_cap_open);
        INSTALLATION_STATE_MAP.put(AppInstallState.INSTALLING, R.string.str_cap_installing);
        INSTALLATION_STATE_MAP.put(AppInstallState.PENDING_INSTALL, R.string.str_cap_pending_install);

        VERSION_STATE_MAP.put(VersionState.NOT_INSTALLED, R.string.str_cap_install);
        VERSION_STATE_MAP.put(VersionState.UPGRADE_AVAILABLE, R.string.str_cap_upgrade);
        VERSION_STATE_MAP.put(VersionState.DOWNGRADE_AVAILABLE, R.string.str_cap_downgrade);
        VERSION_STATE_MAP.put(VersionState.LATEST_VERSION, R.string.str_cap_open);
    }

    AppCatalogViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        button = (TextView) itemView.findViewById(R.id.button);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        title = (TextView) itemView.findViewById(R.id.title);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        textViewVersion = (TextView) itemView.findViewById(R.id.version);
        mandatoryView = (TextView) itemView.findViewById(R.id.mandatory);
        badge = (TextView) itemView.findViewById(R.id.badge);
        appSource = (TextView) itemView.findViewById(R.id.app_source);
        // Tints the indeterminate spinner with the primary color; SRC_IN keeps the drawable's
        // shape and replaces its color.
        int colorPrimary = androidx.core.content.ContextCompat.getColor(progressBar.getContext(),
                R.color.colorPrimary);

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(colorFilter);
    }

    /**
     * Picks the map by whether the entry is installed. A state missing from the chosen map yields
     * null, and unboxing that null to int throws NullPointerException.
     */
    private int getInstallationStateLabel(final AppCatalogEntry application) {
        return application.isInstalled() ? VERSION_STATE_MAP.get(application.getVersionState()) :
                INSTALLATION_STATE_MAP.get(application.getState());
    }

    /**
     * Returns launch intent for provided application.
     *
     * @param application the application
     * @return appropriate application launch intent
     */
    private Intent getLaunchIntent(final AppCatalogEntry application) {
        // Entries of the snap type look up one fixed package; every other entry uses its app title
        // as the package name. A package with no launch intent gives null.
        String appIdToSearch = application.getType() == AppType.APP_TYPE_SNAP ? "net.quaritor.snap" : application.getAppTitle();
        return context.getPackageManager().getLaunchIntentForPackage(appIdToSearch);
    }

    /**
     * True when the entry reports its latest version and no launch intent was found for it.
     */
    private static boolean isInstalledAndLaunchIntentAbsent(final AppCatalogEntry application, final Parcelable launchIntent) {
        return application.isLatestVersion() && launchIntent == null;
    }

    private static boolean isInstallingOrDownloading(final AppCatalogEntry application) {
        return application.getState() == AppInstallState.INSTALLING || application.getState() == AppInstallState.DOWNLOADING;
    }

    /**
     * While the entry is installing or downloading, the spinner shows and the text is cleared.
     * Otherwise the label is chosen in order. At the latest version it is the open label when a
     * launch intent exists, or the mapped state label when not, upper-cased. Without a rating,
     * Play apps show the free label and others the state label. In every other case the rating is
     * shown as a price.
     */
    private void setButtonState(final AppCatalogEntry application) {
        final Intent launchIntent = getLaunchIntent(application);
        final boolean isInstalledAndLaunchIntentAbsent = isInstalledAndLaunchIntentAbsent(application, launchIntent);
        button.setEnabled(isStateEnabled(application, launchIntent));
        if (isInstallingOrDownloading(application)) {
            progressBar.setVisibility(View.VISIBLE);
            button.setText("");
        } else {
            progressBar.setVisibility(View.GONE);
            // Requires a label for the current install state, even when the entry is installed and
            // the version map supplies the text.
            Preconditions.checkNotNull(INSTALLATION_STATE_MAP.get(application.getState()));
            int resId = getInstallationStateLabel(application);
            if (application.isLatestVersion()) {
                String appLabel = progressBar.getContext().getString(isInstalledAndLaunchIntentAbsent ? resId : R.string.str_cap_open);
                button.setText(appLabel.toUpperCase());
            } else if (application.hasNoRating()) {
                if (application.getType().isPlayApp()) {
                    button.setText(R.string.Free);
                } else {
                    button.setText(resId);
                }
            } else {
                // Formats with two decimals in the default locale: 1.5 gives '$1.50', or '$1,50'
                // where a comma is the decimal mark. The dollar sign is fixed.
                String s = String.format(Locale.getDefault(), "$%.2f", application.getRating());
                button.setText(s);
            }
        }
    }

    /**
     * View is visible when button is clickable. otherwise it is disabled/grey out.
     *
     * @param application to determine the button enabled or disabled.
     * @return enable or disable
     */
    protected boolean isStateEnabled(final AppCatalogEntry application, final Parcelable launchIntent) {
        return !isInstalledAndLaunchIntentAbsent(application, launchIntent) &&
                !isInstallingOrDownloading(application) && application.isStoreApp();
    }
    /**
     * Binds the application entry object to view holder ui components.
     *
     * @param application the application entry object
     */
    public void bind(final AppCatalogEntry application) {
        title.setText(application.getBundleId());
        icon.setImageDrawable(getIconFromFileOrDefault(context, application.getInstallPath()));
        textViewVersion.setText(context.getString(R.string.app_version, application.getAppVersion()));
        mandatoryView.setText(context.getString(R.string.str_app_cat_mandatory));
        mandatoryView.setVisibility(application.isPreinstalled() ? View.VISIBLE : View.GONE);
        if (badge != null) {
            badge.setVisibility(application.isNewEntry() ? View.VISIBLE : View.GONE);
            badge.setText(context.getString(R.string.cm_new));
        }
        if (application.getAppSource() == CatalogAppType.SOTI_ONE) {
            appSource.setVisibility(View.VISIBLE);
            appSource.setText(context.getString(R.string.str_app_src, context.getString(R.string.str_soti_one)));
        } else {
            appSource.setVisibility(View.GONE);
        }
        setButtonState(application);
    }

    /**
     * Returns drawable created from the file path or default app icon if no drawable can be created from it.
     *
     * @param context  the context
     * @param filePath the file path of the icon
     * @return drawable created from the file or default app icon
     */
    public Drawable getIconFromFileOrDefault(final Context context, final String filePath) {
        Drawable icon = Drawable.createFromPath(filePath);
        return icon == null ? ResourcesCompat.getDrawable(context.getResources(), R.drawable.app_cat_icon_def, context.getTheme()) : icon;
    }
}
