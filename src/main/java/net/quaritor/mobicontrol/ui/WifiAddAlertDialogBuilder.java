/*
 * Builds a dialog for entering a new Wi-Fi network: an SSID field, a security spinner and one
 * details panel per security choice, with its own button row in place of the stock dialog buttons.
 * The factory inflates the layout and hands it to setView, which caches the fields and builds the
 * panel array; init then activates the open panel from a settings object of security NONE. Spinner
 * selections and every text edit go through the shared modification listener, which clears the
 * field errors that isContentValid sets. Buttons collected by the set*Button overloads become
 * views in create and are rebuilt when the device settles at a right angle, and getWifiSettings
 * reads the form back through the active panel.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.util2.StringUtils;

import java.util.NavigableSet;
import java.util.TreeSet;

import net.quaritor.mobicontrol.common.configuration.wifi.AndroidWifiSettings;
import net.quaritor.mobicontrol.ui.core.dialog.SafeDialogButton;
import net.quaritor.mobicontrol.ui.wifi.ApConfigurationDialogHelper;
import net.quaritor.mobicontrol.ui.wifi.EAPDetailsView;
import net.quaritor.mobicontrol.ui.wifi.ModificationListener;
import net.quaritor.mobicontrol.ui.wifi.OpenDetailsView;
import net.quaritor.mobicontrol.ui.wifi.PasswordDetailsView;
import net.quaritor.mobicontrol.ui.wifi.SecurityDetailsView;

import androidx.core.content.res.ResourcesCompat;

import wifi.WifiSettings2;
import wifi.WifiSecurityType;

public final class WifiAddAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Exact degree readings that trigger a rebuild of the button row; any reading in between, such
     * as 45, is ignored.
     */
    private static final int ROTATE_0 = 0;
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;

    /**
     * Real display width in pixels below which buttons stack vertically; for example a width of
     * 600 gives a vertical column and 1080 a horizontal row.
     */
    private static final int MIN_WIDTH_FOR_HORIZONTAL_BUTTON_LAYOUT = 640;

    private final Context context;
    private final ApConfigurationDialogHelper apConfigurationDialogHelper;
    /**
     * Ordered by which value, so with the platform constants BUTTON_NEGATIVE (-2) and
     * BUTTON_POSITIVE (-1) the negative button sorts before the positive one.
     */
    private final NavigableSet<SafeDialogButton> buttons = new TreeSet<>((button, button1) -> Integer.compare(button.getWhich(), button1.getWhich()));
    /**
     * Shared callback handed to every details panel and to the SSID watcher, so any edit anywhere
     * in the form reruns updateFieldsStatus.
     */
    private final ModificationListener modificationListener = () -> updateFieldsStatus();
    /**
     * One builder instance that receives the values set in init and in each later getWifiSettings
     * call.
     */
    private final wifi.android.AndroidWifiSettingsBuilder settingsBuilder = new wifi.android.AndroidWifiSettingsBuilder();
    /**
     * The spinner position is used directly as an index into securityViews.
     */
    private final AdapterView.OnItemSelectedListener securityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            selectItem(position);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // Hides the shown panel and resets previousSelected to -1, the value meaning no panel
            // is shown.
            hidePrevious();
            previousSelected = -1;
        }
    };

    private AlertDialog alertDialog;
    private OrientationEventListener orientationListener;
    private TextInputLayout wifiNameLayout;
    private TextInputEditText wifiNameEditText;
    private Spinner wifiSecurity;
    private TextInputLayout wifiPasswordLayout;
    private TextInputEditText wifiPasswordEditText;
    private View content;
    /**
     * Panels indexed by spinner position; built in setView, so every method that indexes it needs
     * setView to have run.
     */
    private SecurityDetailsView[] securityViews;
    private int previousSelected = -1;
    private SecurityDetailsView activeSecurityView;

    private WifiAddAlertDialogBuilder(final Context context, final int themeResId, final ApConfigurationDialogHelper apConfigurationDialogHelper) {
        super(context, themeResId);
        this.context = context;
        this.apConfigurationDialogHelper = apConfigurationDialogHelper;
    }

    /**
     * Lays out one view per collected button. Below 640 px of real width the set is walked in
     * descending order, putting positive (-1) above negative (-2); otherwise ascending order puts
     * negative left of positive. It only appends, so a rerun must empty the container first, as
     * the rotation handler in create does.
     */
    private void createButtonViews(final LinearLayout buttonsContainer) {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        final NavigableSet<SafeDialogButton> sortedButtons;
        if (metrics.widthPixels < MIN_WIDTH_FOR_HORIZONTAL_BUTTON_LAYOUT) {
            // vertical layout
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);
            sortedButtons = buttons.descendingSet();
        } else {
            // horizontal layout
            buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
            sortedButtons = buttons;
        }
        for (final SafeDialogButton dialogButton : sortedButtons) {
            // Inflated with the builder's themed context and the container for layout params, but
            // attached only by addView below.
            final View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_button, buttonsContainer, false);

            final TextView buttonText = buttonView.findViewById(R.id.text);
            buttonText.setAllCaps(true);
            buttonText.setText(dialogButton.getText());
            // -1 marks no custom color, leaving the text color from the dialog_button layout.
            if (dialogButton.getColor() != -1) {
                buttonText.setTextColor(dialogButton.getColor());
            }
            // The listener gets the dialog stored by create and this button's which value.
            buttonView.setOnClickListener(view -> dialogButton.getListener().onClick(alertDialog, dialogButton.getWhich()));
            buttonsContainer.addView(buttonView);
        }
    }

    /**
     * Inflates through a themed inflater so the widgets take the dialog style, and calls setView
     * before init because init reads the fields and panels that setView finds.
     */
    public static WifiAddAlertDialogBuilder createWifiAddAlertDialogBuilder(final Context context, final ApConfigurationDialogHelper apConfigurationDialogHelper) {
        final WifiAddAlertDialogBuilder builder = new WifiAddAlertDialogBuilder(context, R.style.MobiControl_AlertDialog, apConfigurationDialogHelper);

        builder.setView(LayoutInflater.from(context).cloneInContext(new ContextThemeWrapper(context, R.style.MobiControl_AlertDialog)).inflate(R.layout.wifi_ap_add_dialog, null));
        builder.init();

        return builder;
    }

    /**
     * Does nothing while previousSelected is -1, so the first selection only shows a panel.
     */
    private void hidePrevious() {
        if (previousSelected >= 0) {
            securityViews[previousSelected].hide();
        }
    }

    /**
     * Starts the form as an open network: the open panel becomes active, then a settings object
     * with security NONE fills the SSID and moves the spinner to that mode's index.
     */
    private void init() {
        setOpenDetailsView();
        settingsBuilder.withWifiSecurity(WifiSecurityType.NONE);
        setWifiSettings(settingsBuilder.build());
    }

    /**
     * Swaps the visible panel: hides the old one, shows the new one and records its index, then
     * runs the modification listener so error clearing is rechecked against the newly active
     * panel.
     */
    private void selectItem(final int security) {
        hidePrevious();
        activeSecurityView = securityViews[security];
        activeSecurityView.show();
        previousSelected = security;
        modificationListener.onModification();
    }

    private void setOpenDetailsView() {
        activeSecurityView = securityViews[0];
    }

    /**
     * Copies a settings object into the form. MODE_TO_INDEX maps the mode to a spinner index, and
     * selectItem is called directly rather than relying on the spinner callback, so the matching
     * panel is active before its setWifiSettings runs.
     */
    private void setWifiSettings(final WifiSettings2 apSettings) {
        wifiNameEditText.setText(apSettings.getSsid());
        wifiSecurity.setSelection(ApConfigurationDialogHelper.MODE_TO_INDEX.get(apSettings.getWifiSecurity().getMode()));
        selectItem(ApConfigurationDialogHelper.MODE_TO_INDEX.get(apSettings.getWifiSecurity().getMode()));
        activeSecurityView.setWifiSettings(apSettings);
    }

    /**
     * Only clears errors, never sets them: the name error goes once the SSID is non-empty, the
     * password error once a password panel is active and the password field is non-empty;
     * isContentValid is what sets them.
     */
    private void updateFieldsStatus() {
        if (StringUtils.isNotEmpty(wifiNameEditText.getText())) {
            wifiNameLayout.setError(null);
        }
        if (activeSecurityView instanceof PasswordDetailsView && StringUtils.isNotEmpty(wifiPasswordEditText.getText())) {
            wifiPasswordLayout.setError(null);
        }
    }

    /**
     * Buttons must be added before this call, since the row is built from the set here and rebuilt
     * from the same set on rotation. The orientation listener is enabled only if the device can
     * report orientation.
     */
    @Override
    public AlertDialog create() {
        final LinearLayout buttonsContainer = content.findViewById(R.id.buttonsContainer);
        buttonsContainer.setVisibility(View.VISIBLE);
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(final int orientation) {
                // After dismissal the listener switches itself off on its next reading, so later
                // sensor events do nothing.
                if (!alertDialog.isShowing()) {
                    orientationListener.disable();
                    return;
                }
                switch (orientation) {
                    case ROTATE_0:
                    case ROTATE_180:
                    case ROTATE_90:
                    case ROTATE_270:
                        // Rebuilt from scratch because the real display width may have crossed
                        // 640, flipping the row between vertical and horizontal.
                        buttonsContainer.removeAllViews();
                        createButtonViews(buttonsContainer);
                        buttonsContainer.postInvalidate();
                        break;
                    default:
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        createButtonViews(buttonsContainer);
        // Stored because the button click handlers and the orientation check read this field.
        alertDialog = super.create();
        return alertDialog;
    }

    /**
     * Fills the shared builder with the SSID text, the security type from the spinner position
     * through INDEX_TO_MODE, then whatever the active panel adds, and builds the result.
     */
    public AndroidWifiSettings getWifiSettings() {
        settingsBuilder.withSsid(String.valueOf(wifiNameEditText.getText()));
        settingsBuilder.withWifiSecurity(WifiSecurityType.byMode(ApConfigurationDialogHelper.INDEX_TO_MODE.get(wifiSecurity.getSelectedItemPosition())));
        activeSecurityView.updateWifiSettings(settingsBuilder);
        return settingsBuilder.build();
    }

    /**
     * An empty SSID marks the name field and makes the result false. An empty password with a
     * password panel active only marks the password field here; the result then rests on the
     * active panel's own isContentValid. Both checks always run, so both errors can show at once.
     */
    public boolean isContentValid() {
        boolean isValid = StringUtils.isNotEmpty(wifiNameEditText.getText());
        if (!isValid) {
            wifiNameLayout.setError(context.getString(R.string.wifi_name_cannot_be_empty));
        }
        if (activeSecurityView instanceof PasswordDetailsView && !StringUtils.isNotEmpty(wifiPasswordEditText.getText())) {
            wifiPasswordLayout.setError(context.getString(R.string.password_cannot_be_empty_error));
        }
        return isValid && activeSecurityView.isContentValid();
    }

    @Override
    public WifiAddAlertDialogBuilder setView(final View view) {
        content = view;
        wifiNameEditText = content.findViewById(R.id.wifi_network_name);
        wifiNameLayout = content.findViewById(R.id.wifi_network_name_layout);
        wifiSecurity = content.findViewById(R.id.wifi_network_security);
        wifiPasswordLayout = content.findViewById(R.id.wifi_password_layout);
        wifiPasswordEditText = content.findViewById(R.id.wifi_password);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.wifi_security_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wifiSecurity.setAdapter(adapter);
        wifiSecurity.setOnItemSelectedListener(securityItemSelectedListener);
        wifiNameEditText.addTextChangedListener(new SsidEditorWatcher());
        // Indexes 1 and 2 wrap the same password panel view in two separate objects.
        securityViews = new SecurityDetailsView[]{
                new OpenDetailsView(content.findViewById(R.id.wifi_open_panel), modificationListener),
                new PasswordDetailsView(content.findViewById(R.id.wifi_password_panel), modificationListener),
                new PasswordDetailsView(content.findViewById(R.id.wifi_password_panel), modificationListener),
                new EAPDetailsView(content.findViewById(R.id.wifi_eap_config_panel), modificationListener, apConfigurationDialogHelper)
        };
        super.setView(view);
        return this;
    }

    /**
     * Reruns the modification listener after every SSID edit, which clears the name error once
     * text is present.
     */
    private class SsidEditorWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            modificationListener.onModification();
        }
    }

    @Override
    public WifiAddAlertDialogBuilder setNegativeButton(final int textId, final DialogInterface.OnClickListener listener) {
        setNegativeButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public WifiAddAlertDialogBuilder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener) {
        setPositiveButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public WifiAddAlertDialogBuilder setTitle(final int textId) {
        setTitle(context.getString(textId));
        return this;
    }

    @Override
    public WifiAddAlertDialogBuilder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null), text, listener);
    }

    @Override
    public WifiAddAlertDialogBuilder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null), text, listener);
    }

    @Override
    public WifiAddAlertDialogBuilder setTitle(final CharSequence title) {
        final TextView titleView = content.findViewById(R.id.title);
        titleView.setText(title);
        return this;
    }

    /**
     * Adds a negative button to the dialog. A button whose {@code which} value is already present is not added again.
     *
     * @param color    text color of the button; -1 keeps the default text color
     * @param text     will be displayed to the User
     * @param listener generates the click event
     */
    public WifiAddAlertDialogBuilder setNegativeButton(final int color, final CharSequence text, final DialogInterface.OnClickListener listener) {
        buttons.add(new SafeDialogButton(color, DialogInterface.BUTTON_NEGATIVE, text, listener));
        return this;
    }

    /**
     * Adds a positive button to the dialog. A button whose {@code which} value is already present is not added again.
     *
     * @param color    text color of the button; -1 keeps the default text color
     * @param text     will be displayed to the User
     * @param listener generates the click event
     */
    public WifiAddAlertDialogBuilder setPositiveButton(final int color, final CharSequence text, final DialogInterface.OnClickListener listener) {
        buttons.add(new SafeDialogButton(color, DialogInterface.BUTTON_POSITIVE, text, listener));
        return this;
    }
}
