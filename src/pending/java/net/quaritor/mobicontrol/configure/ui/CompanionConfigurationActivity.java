/*
 * Shows the companion configuration screen with the screen kept on and the orientation adjusted
 * for phones. It gets a CompanionViewModel from a factory supplied by the application injector and
 * renders the view model's error and popup live data. Retry comes from the retry button, or from
 * each resume when the launch extra is true. A long press asks the view model to show a menu whose
 * single row opens the event log.
 */
package net.quaritor.mobicontrol.configure.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;
import net.quaritor.mobicontrol.ui.BaseAppCompatActivity;
import net.quaritor.mobicontrol.ui.core.LandscapeHelper;
import net.quaritor.mobicontrol.ui.eventlog.EventLogActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.provisioning.navigation.ContextInjectors;

import app.companion.ImageIds;
import app.companion.LayoutIds;
import app.companion.StringIds;
import app.companion.ViewIds;

import app.dialog.IconType;

import viewmodel.CompanionViewModel;
import viewmodel.CompanionViewModelFactory;

public final class CompanionConfigurationActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CompanionConfigurationActivity.class);

    public static final String FROM_LAUNCH = "fromLaunch";

    // Use viewModel to manage UI
    private CompanionViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.COMPANION_CONFIGURATION);

        LandscapeHelper.adjustOrientationForPhone(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Injector injector = ContextInjectors.getInjector(getApplication());
        CompanionViewModelFactory companionViewModelFactory = injector.getInstance(CompanionViewModelFactory.class);
        // A ViewModelProvider scoped to this activity hands back the same view model after
        // configuration changes, so retry state outlives rotation.
        viewModel = new ViewModelProvider(this, companionViewModelFactory).get(CompanionViewModel.class);

        findViewById(ViewIds.RETRY_BUTTON).setOnClickListener(this);
        // Returning true marks the long press as consumed.
        findViewById(ViewIds.LONG_PRESS_TARGET).setOnLongClickListener(view -> { viewModel.onLongPress(); return true; });

        // Observers are attached only after viewModel is assigned; LiveData then delivers its
        // latest value once the activity is started.
        initializeObservers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is true only when the extra is present and set to true. The launch intent
        // stays the same, so every later resume, such as coming back from the event log, retries
        // again.
        boolean isRestart = getIntent().hasExtra(FROM_LAUNCH) && getIntent().getBooleanExtra(FROM_LAUNCH, false);

        LOGGER.debug("Called fromLaunch: " + isRestart);

        // Retry right away when started from launch, else only show the message
        if (isRestart) {
            viewModel.retry();
        } else {
            // Each such resume resets the shown text to the default message and replaces any
            // earlier error.
            showErrorMessage(StringIds.DEFAULT_MESSAGE);
        }
    }

    /**
     * Handle data changes in corresponding live data.
     * The view model sends updates about errors and about showing the popup menu.
     */
    private void initializeObservers() {
        // Each emitted value is a string resource id that showErrorMessage resolves with
        // getString.
        viewModel.getErrors().observe(this, i -> showErrorMessage(i));
        // Every emission opens the dialog; the emitted boolean is not read.
        viewModel.getPopupVisibility().observe(this, visible -> togglePopupMenu());
    }

    /**
     * Shows the given message
     */
    private void showErrorMessage(int message) {
        ((TextView) findViewById(ViewIds.ERROR_MESSAGE)).setText(getString(message));
    }

    /**
     * Shows a popup menu with an entry that opens the event log
     */
    private void togglePopupMenu() {
        // A new dialog is built on each call; choosing its only row opens the event log, and the
        // row index is not used.
        AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
            .setTitle(StringIds.MENU_TITLE)
            .setIcon(IconType.NONE)
            .addListRow(ImageIds.EVENT_LOG_ICON, StringIds.EVENT_LOG, (dialog, listItemIndex) -> openEventLogActivity())
            .show();
    }

    private void openEventLogActivity() {
        EventLogActivity.startActivity(this);
    }

    /**
     * Retry on button click
     *
     * @param view button view clicked
     */
    @Override
    public void onClick(View view) {
        // A null view is ignored, and only clicks on the retry button start a retry.
        if (view != null) {
            if (view.getId() == ViewIds.RETRY_BUTTON) {
                LOGGER.debug("Click on retry");
                viewModel.retry();
            }
        }
    }
}
