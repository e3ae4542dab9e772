/*
 * Builds a dialog for an existing Wi-Fi network that shows the SSID and security as read-only text
 * and offers a password field, with its own button row instead of the stock dialog buttons. The
 * factory inflates the configuration layout and passes it to setView, which caches the widgets
 * that setSsid, setSecurity and setTitle write to. Buttons gathered by the set*Button overloads
 * become views in create and are rebuilt on right-angle orientation changes. Callers reach the
 * password field and its layout through the getters, and AlertDialogTextWatcher can be attached
 * there to show an error while the field is empty.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.NavigableSet;
import java.util.TreeSet;

import net.quaritor.mobicontrol.ui.core.dialog.SafeDialogButton;
import net.quaritor.mobicontrol.ui.wifi.ApConfigurationDialogHelper;

import androidx.core.content.res.ResourcesCompat;

public final class WifiConfigAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Only these exact degree readings rebuild the button row; readings in between are ignored.
     */
    private static final int ROTATE_0 = 0;
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;

    /**
     * Width threshold in real display pixels; narrower screens stack the buttons vertically.
     */
    private static final int MIN_WIDTH_FOR_HORIZONTAL_BUTTON_LAYOUT = 640;

    private final Context context;
    /**
     * Sorted by which value; with BUTTON_NEGATIVE at -2 and BUTTON_POSITIVE at -1, ascending order
     * puts negative first.
     */
    private final NavigableSet<SafeDialogButton> buttons = new TreeSet<>((button, button1) -> Integer.compare(button.getWhich(), button1.getWhich()));

    private AlertDialog alertDialog;
    private OrientationEventListener orientationListener;
    private TextView wifiNameTextView;
    private TextInputLayout wifiPasswordLayout;
    private TextInputEditText wifiPasswordEditText;
    private TextView wifiSecurityTextView;
    private View content;

    private WifiConfigAlertDialogBuilder(final Context context, final int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Picks the orientation from the real display width: 600 px gives a vertical stack walked in
     * descending order (positive above negative), 1200 px a row walked ascending (negative left of
     * positive). It only appends, so a rerun must clear the container first.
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
            final View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_button, buttonsContainer, false);

            final TextView buttonText = buttonView.findViewById(R.id.text);
            buttonText.setAllCaps(true);
            buttonText.setText(dialogButton.getText());
            // -1 keeps the text color from the layout.
            if (dialogButton.getColor() != -1) {
                buttonText.setTextColor(dialogButton.getColor());
            }
            // The handler reads alertDialog when clicked, so it gets the dialog that create
            // stored.
            buttonView.setOnClickListener(view -> dialogButton.getListener().onClick(alertDialog, dialogButton.getWhich()));
            buttonsContainer.addView(buttonView);
        }
    }

    /**
     * Uses a themed inflater so the widgets take the dialog style; setView runs here because the
     * setters, getters and create read the views it caches.
     */
    public static WifiConfigAlertDialogBuilder createWifiConfigAlertDialogBuilder(final Context context) {
        final WifiConfigAlertDialogBuilder builder = new WifiConfigAlertDialogBuilder(context, R.style.MobiControl_AlertDialog);

        builder.setView(LayoutInflater.from(context).cloneInContext(new ContextThemeWrapper(context, R.style.MobiControl_AlertDialog))
                .inflate(R.layout.wifi_ap_configuration_dialog, null));

        return builder;
    }


    @Override
    public AlertDialog create() {
        final LinearLayout buttonsContainer = content.findViewById(R.id.buttonsContainer);
        buttonsContainer.setVisibility(View.VISIBLE);
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(final int orientation) {
                // Once the dialog is no longer showing, the listener switches itself off on its
                // next reading.
                if (!alertDialog.isShowing()) {
                    orientationListener.disable();
                    return;
                }
                switch (orientation) {
                    case ROTATE_0:
                    case ROTATE_180:
                    case ROTATE_90:
                    case ROTATE_270:
                        // Clear, then rebuild, because the width may now fall on the other side of
                        // 640.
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
        alertDialog = super.create();
        return alertDialog;
    }

    /**
     * Exposed so the caller can read the entered password and attach a watcher such as
     * AlertDialogTextWatcher.
     */
    public EditText getWifiPasswordEditText() {
        return wifiPasswordEditText;
    }

    public TextInputLayout getWifiPasswordLayout() {
        return wifiPasswordLayout;
    }

    /**
     * Turns a security mode into display text: MODE_TO_INDEX gives the position in the
     * wifi_security_list array, and that entry is shown. The mode must have a mapping, and its
     * index must lie within the array.
     */
    public WifiConfigAlertDialogBuilder setSecurity(final int security) {
        final int securityType = ApConfigurationDialogHelper.MODE_TO_INDEX.get(security);
        final String[] wifiSecurityList = context.getResources().getStringArray(R.array.wifi_security_list);
        wifiSecurityTextView.setText(wifiSecurityList[securityType]);
        return this;
    }

    public WifiConfigAlertDialogBuilder setSsid(String ssid) {
        wifiNameTextView.setText(ssid);
        return this;
    }

    @Override
    public WifiConfigAlertDialogBuilder setView(final View v) {
        content = v;
        wifiNameTextView = content.findViewById(R.id.wifi_network_name);
        wifiSecurityTextView = content.findViewById(R.id.wifi_network_security);
        wifiPasswordLayout = content.findViewById(R.id.wifi_password_layout);
        wifiPasswordEditText = content.findViewById(R.id.wifi_password);
        super.setView(v);
        return this;
    }

    @Override
    public WifiConfigAlertDialogBuilder setNegativeButton(final int textId, final DialogInterface.OnClickListener listener) {
        setNegativeButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public WifiConfigAlertDialogBuilder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener) {
        setPositiveButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public WifiConfigAlertDialogBuilder setTitle(final int textId) {
        setTitle(context.getString(textId));
        return this;
    }

    @Override
    public WifiConfigAlertDialogBuilder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null), text, listener);
    }

    @Override
    public WifiConfigAlertDialogBuilder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null), text, listener);
    }

    @Override
    public WifiConfigAlertDialogBuilder setTitle(final CharSequence title) {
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
    public WifiConfigAlertDialogBuilder setNegativeButton(final int color, final CharSequence text, final DialogInterface.OnClickListener listener) {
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
    public WifiConfigAlertDialogBuilder setPositiveButton(final int color, final CharSequence text, final DialogInterface.OnClickListener listener) {
        buttons.add(new SafeDialogButton(color, DialogInterface.BUTTON_POSITIVE, text, listener));
        return this;
    }

    /**
     * Shows an error on the given {@link TextInputLayout} while its text is empty.
     */
    public static class AlertDialogTextWatcher implements TextWatcher {
        private final TextInputLayout layout;
        private final String errorString;

        /**
         * Length seen on the last change that was not skipped; starts at 0.
         */
        private int previousLength;

        public AlertDialogTextWatcher(final TextInputLayout layout, final String errorString) {
            this.layout = layout;
            this.errorString = errorString;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (previousLength == 0 && s.length() == 0) {
                return;
            }
            previousLength = s.length();
            if (s.length() == 0) {
                layout.setError(errorString);
            } else {
                layout.setError(null);
            }
        }
    }

}
