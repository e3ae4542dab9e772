/*
 * Shows a dialog that edits a single setting through two text fields, key and value, prefilled by
 * splitting a "key = value" string. Continue writes the parsed key and value into the settings
 * storage. The second button removes the setting named in the key field. Either action closes the
 * dialog.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import androidx.core.content.res.ResourcesCompat;

public class EditSettingsDialog extends Dialog {

    private final SettingsStorage settingsStorage;

    private final EditText text1;
    private final EditText text2;

    private static final int SPLIT_MAXIMUM_LENGTH = 1;

    public EditSettingsDialog(final Context context, final String changedSetting, final SettingsStorage settingsStorage) {
        super(context);

        this.settingsStorage = settingsStorage;

        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of the layout call.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(net.quaritor.mobicontrol.core.R.layout.two_fields_dialog);

        setCancelable(true);
        setTitle(getContext().getString(net.quaritor.mobicontrol.core.R.string.app_name));
        setFeatureDrawable(Window.FEATURE_LEFT_ICON, ResourcesCompat.getDrawable(getContext().getResources(), net.quaritor.mobicontrol.core.R.drawable.icon, getContext().getTheme()));

        // The listeners read the text fields only when clicked, so assigning text1 and text2 after
        // this call still works.
        setOkButton();

        text1 = findViewById(net.quaritor.mobicontrol.core.R.id.editText1);
        text2 = findViewById(net.quaritor.mobicontrol.core.R.id.editText2);

        fillData(changedSetting);
    }

    private void fillData(final String changedSetting) {
        // Splits on the first exact " = " separator. For example, "a = b = c" gives ["a", "b = c"],
        // and both parts are shown. Text without the separator fills only the first field.
        final String[] splitted = changedSetting.split(" = ", 2);

        if (splitted.length > 0) {
            text1.setText(splitted[0]);
        }
        if (splitted.length > 1) {
            text2.setText(splitted[1]);
        }
    }

    /**
     * The key is parsed from the first field when the button is clicked, so any edits to the
     * prefilled text are used.
     */
    private void setOkButton() {
        final Button okButton = findViewById(net.quaritor.mobicontrol.core.R.id.btnContinue);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final String key = text1.getText()
                        .toString();
                final String value = text2.getText()
                        .toString();

                settingsStorage.setValue(SettingsKey.parse(key), StorageValue.fromString(value));

                dismiss();
            }
        });

        // This button deletes the setting for the key in the first field and ignores the value
        // field.
        final Button cancelButton = findViewById(net.quaritor.mobicontrol.core.R.id.debug_clear_db);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final String key = text1.getText()
                        .toString();

                settingsStorage.remove(SettingsKey.parse(key));

                dismiss();
            }
        });
    }
}
