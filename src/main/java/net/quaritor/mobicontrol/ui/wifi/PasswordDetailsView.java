/*
 * Detail view for networks secured by a single password. It binds one password field in the given
 * layout, reports every edit through notifyModification, fills the field from stored settings in
 * updateUi and writes it to the builder in updateWifiSettings.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util2.StringUtils;

import net.quaritor.mobicontrol.core.R;

import wifi.NetworkSettingsBuilder;
import wifi.WifiSettings2;

public class PasswordDetailsView extends SecurityDetailsView {

    private final EditText wifiPassword;

    public PasswordDetailsView(final LinearLayout layout, final ModificationListener modificationListener) {
        super(layout, modificationListener);
        // The field is looked up once and kept for the life of the view.
        wifiPassword = layout.findViewById(R.id.wifi_password);
        wifiPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // does nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // does nothing
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                notifyModification();
            }
        });
    }

    @Override
    public boolean isContentValid() {
        // Validity is whatever StringUtils.isValid decides for the raw field text.
        return StringUtils.isValid(wifiPassword.getText());
    }

    @Override
    public void updateUi(final WifiSettings2 wifiSettings) {
        // A null stored password is shown as an empty field, and the listener is notified once so
        // validity is re-checked after the programmatic fill.
        wifiPassword.setText(StringUtils.nullToEmpty(wifiSettings.getPassword()));
        notifyModification();
    }

    @Override
    public void updateWifiSettings(NetworkSettingsBuilder builder) {
        // The password is passed untrimmed, exactly as typed.
        builder.withPassword(wifiPassword.getText().toString());
    }
}
