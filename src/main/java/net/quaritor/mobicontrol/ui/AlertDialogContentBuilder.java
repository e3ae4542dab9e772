/*
 * Builds a themed alert dialog whose title, icon, message, inputs, list rows, radio buttons and
 * buttons all live in one inflated custom layout rather than in the stock AlertDialog parts. The
 * static factory inflates that layout and passes it to setView, which caches the views that later
 * calls write into, so every other method depends on that step having run. Buttons are collected
 * in a set ordered by their dialog button constant and become views only inside create, and again
 * whenever an orientation listener reports a right-angle rotation. show creates and displays the
 * dialog through the base builder, then narrows the window when list rows or credential inputs are
 * present. A nested text watcher flags credential fields that become empty.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import app.dialog.IconResources;
import app.dialog.IconType;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.util2.StringUtils;

import java.util.NavigableSet;
import java.util.TreeSet;

import net.quaritor.mobicontrol.ui.core.dialog.SafeDialogButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.appcompat.content.res.AppCompatResources;

public final class AlertDialogContentBuilder extends AlertDialog.Builder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertDialogContentBuilder.class);
    /**
     * Compared against the real display width in raw pixels, not density-independent units;
     * narrower screens get a vertical button stack.
     */
    private static final int MIN_WIDTH_FOR_HORIZONTAL_BUTTON_LAYOUT = 640;
    /**
     * The four exact angles that trigger a button relayout; readings between them are ignored by
     * the orientation listener.
     */
    private static final int ROTATE_0 = 0;
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;
    /**
     * Fractions of the smaller display dimension that configureDialogForListRow uses as the dialog
     * width.
     */
    public static final double PROPORTION_OF_DIALOG_WIDTH_FOR_LISTVIEW = 0.65;
    public static final double PROPORTION_OF_DIALOG_WIDTH_FOR_USERNAME_PASSWORD = 0.85;
    public static final double PROPORTION_OF_DIALOG_WIDTH_FOR_ALERTDIALOG = 1;
    private ImageView iconImageView;
    private AlertDialog alertDialog;
    private final Context context;
    /**
     * Ordered by getWhich, so with the Android constants positive -1, negative -2 and neutral -3
     * the ascending order is neutral, negative, positive. Because the comparator looks only at
     * that constant, adding a second button of the same kind keeps the first one and drops the new
     * one.
     */
    private final NavigableSet<SafeDialogButton> buttons = new TreeSet<>((a, b) -> Integer.compare(a.getWhich(), b.getWhich()));
    private TextView messageView;
    private View content;
    private boolean hasEditText;
    private boolean containsUsernamePasswordInputs;
    private boolean containsPasswordInputs;
    /**
     * Button labels are upper-cased by default; setCapitalizeButtons(false) keeps the text as
     * given.
     */
    private boolean capitalizeButtons = true;
    private EditText editText;
    private TextInputEditText usernameEditText;
    private TextInputEditText passwordEditText;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private RadioGroup radioGroup;
    private static final int RADIO_GROUP_PADDING = 30;
    /**
     * Kept in a field so the listener's own callback can disable it once the dialog is no longer
     * showing.
     */
    private OrientationEventListener orientationListener;
    /**
     * Create a dialog content builder.
     *
     * @param context  The application context.
     * @param themeRes The Style to use for the dialog.
     */
    private AlertDialogContentBuilder(final Context context, final int themeRes) {
        // Private so instances come from createAlertDialogContentBuilder, which installs the
        // custom layout that every other method reads.
        super(context, themeRes);
        this.context = context;
    }

    /**
     * The body view that addListRow appends rows to, looked up in setView.
     */
    private ViewGroup container;

    /**
     * Set by addListRow; when true the width chosen after show uses the list view proportion ahead
     * of any input proportion.
     */
    private Boolean containListRow = false;

    /**
     * Hides the message and narrows the dialog to a proportion of the smaller display dimension: the list view
     * proportion if a list row is shown, else the username/password proportion if such inputs are shown, else the
     * full width.
     */
    private void configureDialogForListRow() {
        content.findViewById(R.id.message).setVisibility(View.GONE);

        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // Starts from a copy of the current window attributes so that only width and height
        // change; if there is no window, the defaults of a fresh LayoutParams are used instead.
        final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        final Window window = alertDialog.getWindow();
        if (null != window) {
            wmlp.copyFrom(window.getAttributes());
        } else {
            LOGGER.error("Couldn't get Window attributes");
        }
        final double proportionisingFactor = containsUsernamePasswordInputs || containsPasswordInputs ?
                PROPORTION_OF_DIALOG_WIDTH_FOR_USERNAME_PASSWORD : PROPORTION_OF_DIALOG_WIDTH_FOR_ALERTDIALOG;
        final double proportion = Boolean.TRUE.equals(containListRow) ? PROPORTION_OF_DIALOG_WIDTH_FOR_LISTVIEW :
                proportionisingFactor;

        // For example a 1080 by 2340 pixel display with a list row gives 1080 times 0.65, a 702
        // pixel wide dialog; with password inputs and no list row it would be 918.
        final int dialogWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * proportion);
        // Height wraps the content, so only the width is constrained.
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.width = dialogWidth;
        alertDialog.getWindow().setAttributes(wmlp);

    }

    /**
     * Inflates dialog_content through an inflater wrapped in the same dialog style, so the custom
     * views pick up the dialog theme, and installs it with setView before returning.
     */
    public static AlertDialogContentBuilder createAlertDialogContentBuilder(final Context context) {
        final AlertDialogContentBuilder result =
                new AlertDialogContentBuilder(context, R.style.MobiControl_AlertDialog);
        final int layoutResId = R.layout.dialog_content;
        final LayoutInflater binder =
                LayoutInflater.from(context).cloneInContext(new ContextThemeWrapper(context, R.style.MobiControl_AlertDialog));
        result.setView(binder.inflate(layoutResId, null));
        return result;
    }

    /**
     * Inflates one dialog_button view per collected button into the container and picks the
     * direction from the current real display width; it only appends, so the orientation listener
     * empties the container before calling it again.
     */
    private void createButtonViews(final LinearLayout buttonsContainer) {

        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRealMetrics(metrics);

        //Descending is important for a vertical layout, not for horizontal.
        //Picture three buttons: A B C
        //On a vertical layout we need them to be C B A top to bottom.
        //But on a horizontal layout we need them to be A B C in order!
        NavigableSet<SafeDialogButton> items = buttons;
        // For example a 600 pixel wide screen goes vertical and shows positive, negative, neutral
        // from top to bottom, while a 1080 pixel wide one goes horizontal with neutral, negative,
        // positive from left to right.
        if (metrics.widthPixels < MIN_WIDTH_FOR_HORIZONTAL_BUTTON_LAYOUT) {
            buttonsContainer.setOrientation(LinearLayout.VERTICAL);
            items = buttons.descendingSet();
        } else {
            buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        for (final SafeDialogButton where : items) {
            final View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_button,
                    buttonsContainer, false);

            final TextView txt = buttonView.findViewById(R.id.text);

            if (capitalizeButtons) {
                txt.setAllCaps(true);
            }

            txt.setText(where.getText());

            // A color of -1 leaves the text color from the button layout.
            if (where.getColor() != -1) {
                txt.setTextColor(where.getColor());
            }

            // A click hands the built dialog and the button's own constant to its listener; the
            // dialog is not dismissed here, so the listener decides whether it closes.
            buttonView.setOnClickListener(v -> where.getListener().onClick(alertDialog, where.getWhich()));
            buttonsContainer.addView(buttonView);
        }
    }

    /**
     * Reveals the single text input and its layout only when setHasEditText(true) was called
     * before create; otherwise editText stays null and getEditText returns null.
     */
    private void updateEditText() {

        if (!hasEditText) {
            return;
        }

        final TextInputLayout inputLayout = content.findViewById(R.id.input_layout);

        editText = content.findViewById(R.id.input);
        editText.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a tappable icon-and-text row to the body and marks the dialog as a list, which makes
     * show hide the message and narrow the window.
     */
    public AlertDialogContentBuilder addListRow(final int imageId, final int textId, final DialogInterface.OnClickListener listener) {
        containListRow = true;
        final View item = LayoutInflater.from(content.getContext()).inflate(R.layout.popup_menu_list_item, null);
        final ImageView imageView = item.findViewById(R.id.icon);
        imageView.setImageResource(imageId);
        final TextView textView = item.findViewById(R.id.description);
        textView.setText(textId);
        // A row tap always reports which as 0 and then dismisses, so rows cannot be told apart by
        // that argument; each row distinguishes itself through its own listener.
        item.setOnClickListener(v -> {
            listener.onClick(alertDialog, 0);
            alertDialog.dismiss();
        });
        container.addView(item);
        return this;
    }

    /**
     * Appends a Material radio button to the layout's radio group; the id given becomes the view
     * id the group uses to report its checked button.
     */
    public AlertDialogContentBuilder addRadioButtonToGroup(final String label, final int id, final boolean checked) {
        final MaterialRadioButton radioButton = new MaterialRadioButton(content.getContext());
        radioButton.setText(label);
        radioButton.setId(id);
        radioButton.setChecked(checked);
        radioButton.setPadding(RADIO_GROUP_PADDING, RADIO_GROUP_PADDING, 0, RADIO_GROUP_PADDING);
        radioGroup.addView(radioButton);
        return this;
    }

    /**
     * Steps run in order: reveal the text input, show the button row, start the orientation
     * listener, draw the buttons, then let the base builder create the dialog and keep it for
     * click callbacks and window sizing. Buttons added after this call are not drawn until a
     * rotation redraws the row.
     */
    @Override
    public AlertDialog create() {
        updateEditText();

        final LinearLayout buttonsContainer = content.findViewById(R.id.buttonsContainer);
        buttonsContainer.setVisibility(View.VISIBLE);
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(final int orientation) {
                // Once the dialog is no longer showing, the listener switches itself off so it
                // stops receiving sensor updates.
                if (!alertDialog.isShowing()) {
                    orientationListener.disable();
                    return;
                }
                switch (orientation) {
                    case ROTATE_0:
                    case ROTATE_90:
                    case ROTATE_180:
                    case ROTATE_270:
                        // Old button views are removed first because createButtonViews only
                        // appends; postInvalidate then requests a redraw of the container.
                        buttonsContainer.removeAllViews();
                        createButtonViews(buttonsContainer);
                        buttonsContainer.postInvalidate();
                        break;
                    default:
                        break;
                }
            }
        };
        // Without orientation detection no updates arrive, so the button layout stays as drawn at
        // creation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        createButtonViews(buttonsContainer);
        alertDialog = super.create();
        return alertDialog;
    }

    /**
     * Returns null until create has run with setHasEditText(true).
     */
    public EditText getEditText() {
        return editText;
    }

    public TextView getMessage() {
        return messageView;
    }

    /**
     * Filled by either setHasPasswordInputs or setHasUsernamePasswordInputs; null otherwise.
     */
    public EditText getPasswordEditText() {
        return passwordEditText;
    }

    public TextInputLayout getPasswordLayout() {
        return passwordLayout;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    /**
     * Filled only by setHasUsernamePasswordInputs; null otherwise.
     */
    public EditText getUsernameEditText() {
        return usernameEditText;
    }

    public TextInputLayout getUsernameLayout() {
        return usernameLayout;
    }

    /**
     * Hides the whole title area of the custom layout, not only the title text.
     */
    public AlertDialogContentBuilder hideTitleBar() {
        final View titleLayout = content.findViewById(R.id.titleLayout);
        titleLayout.setVisibility(View.GONE);
        return this;
    }

    public AlertDialogContentBuilder setCapitalizeButtons(final boolean capitalizeButtons) {
        this.capitalizeButtons = capitalizeButtons;
        return this;
    }

    public AlertDialogContentBuilder setHasEditText(final boolean hasEditText) {
        this.hasEditText = hasEditText;
        return this;
    }

    /**
     * Shows only the password field and hides the message; the flag it sets also makes show narrow
     * the window and lets showErrorWhenEmpty attach a watcher.
     */
    public AlertDialogContentBuilder setHasPasswordInputs() {
        containsPasswordInputs = true;
        content.findViewById(R.id.message).setVisibility(View.GONE);
        passwordEditText = content.findViewById(R.id.input_password);
        passwordLayout = content.findViewById(R.id.input_password_layout);
        passwordLayout.setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * Shows both credential fields and hides the message; its flag takes precedence over the
     * password-only flag in showErrorWhenEmpty.
     */
    public AlertDialogContentBuilder setHasUsernamePasswordInputs() {
        containsUsernamePasswordInputs = true;
        content.findViewById(R.id.message).setVisibility(View.GONE);
        usernameEditText = content.findViewById(R.id.input_username);
        passwordEditText = content.findViewById(R.id.input_password);
        usernameLayout = content.findViewById(R.id.input_username_layout);
        passwordLayout = content.findViewById(R.id.input_password_layout);
        usernameLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);

        return this;
    }

    public void setTimer(final String message) {
        ((TextView) content.findViewById(R.id.timer)).setText(message);
    }

    /**
     * The base builder's show runs the overridden create and displays the dialog, so the window
     * exists when configureDialogForListRow resizes it afterwards.
     */
    @Override
    public AlertDialog show() {
        final AlertDialog result = super.show();
        if (containListRow || containsUsernamePasswordInputs || containsPasswordInputs) {
            configureDialogForListRow();
        }
        return result;
    }

    public AlertDialogContentBuilder showButtonDivider() {
        content.findViewById(R.id.botton_divider).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Attaches empty-field watchers to the credential fields revealed earlier; it must follow
     * setHasUsernamePasswordInputs or setHasPasswordInputs, otherwise neither flag is set and
     * nothing is attached.
     */
    public AlertDialogContentBuilder showErrorWhenEmpty() {
        if (containsUsernamePasswordInputs) {
            usernameEditText.addTextChangedListener(new MyTextWatcher(usernameLayout,
                    context.getResources().getString(R.string.username_cannot_be_empty_error)));
            passwordEditText.addTextChangedListener(new MyTextWatcher(passwordLayout,
                    context.getResources().getString(R.string.password_cannot_be_empty_error)));
        } else if (containsPasswordInputs) {
            passwordEditText.addTextChangedListener(new MyTextWatcher(passwordLayout,
                    context.getResources().getString(R.string.password_cannot_be_empty_error)));
        }
        return this;
    }

    /**
     * Draws the icon into the layout's own icon view rather than the stock dialog icon, and makes
     * that view visible.
     */
    @Override
    public AlertDialogContentBuilder setIcon(final int iconId) {
        final Drawable d = AppCompatResources.getDrawable(context, iconId);
        iconImageView.setVisibility(View.VISIBLE);
        iconImageView.setImageDrawable(d);

        return this;
    }

    /**
     * Caches the icon view, radio group and body container of the given layout; later lookups for
     * title, message, inputs and buttons also go through this same content view.
     */
    @Override
    public AlertDialogContentBuilder setView(final View content) {
        this.content = content;
        iconImageView = this.content.findViewById(R.id.icon);
        radioGroup = this.content.findViewById(R.id.radio_group);
        container = this.content.findViewById(R.id.bodyContainer);
        super.setView(content);
        return this;
    }

    @Override
    public AlertDialogContentBuilder setMessage(final int messageId) {
        setMessage(context.getString(messageId));
        return this;
    }

    @Override
    public AlertDialogContentBuilder setNegativeButton(final int textId, final DialogInterface.OnClickListener listener) {
        setNegativeButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public AlertDialogContentBuilder setNeutralButton(final int textId, final DialogInterface.OnClickListener listener) {
        setNeutralButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public AlertDialogContentBuilder setPositiveButton(final int textId, final DialogInterface.OnClickListener listener) {
        setPositiveButton(context.getString(textId), listener);
        return this;
    }

    @Override
    public AlertDialogContentBuilder setTitle(final int titleId) {
        setTitle(context.getString(titleId));
        return this;
    }

    /**
     * A null message hides the message view; otherwise links in the text become tappable through
     * LinkMovementMethod.
     */
    @Override
    public AlertDialogContentBuilder setMessage(final CharSequence message) {
        messageView = content.findViewById(R.id.message);
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    /**
     * The overloads without a color all use the same theme color and delegate to the color
     * overload, which only records the button in the set.
     */
    @Override
    public AlertDialogContentBuilder setNegativeButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        final int color =
                ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null);
        return setNegativeButton(color, text, listener);
    }

    @Override
    public AlertDialogContentBuilder setNeutralButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        final int color =
                ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null);
        return setNeutralButton(color, text, listener);
    }

    @Override
    public AlertDialogContentBuilder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
        final int color =
                ResourcesCompat.getColor(context.getResources(), R.color.primary_blue_gradient_8, null);
        return setPositiveButton(color, text, listener);
    }

    @Override
    public AlertDialogContentBuilder setTitle(final CharSequence text) {
        ((TextView) content.findViewById(R.id.title)).setText(text);
        return this;
    }

    /**
     * NONE hides the icon view; any other type is mapped to a drawable resource and shown through
     * setIcon(int).
     */
    public AlertDialogContentBuilder setIcon(final IconType icon) {
        if (icon == IconType.NONE) {
            iconImageView.setVisibility(View.GONE);
            return this;
        }
        setIcon(IconResources.getIconResId(icon));
        return this;
    }

    /**
     * Adds a negative button, drawn by this builder.
     *
     * @param color    The text color of the button.
     * @param text     The text to show on the button.
     * @param listener The listener which receives all clicks.
     * @return This, so it can be chained.
     */
    public AlertDialogContentBuilder setNegativeButton(final int color, final CharSequence text,
                                                       final DialogInterface.OnClickListener listener) {
        buttons.add(new SafeDialogButton(color, DialogInterface.BUTTON_NEGATIVE, text, listener));
        return this;
    }

    /**
     * Adds a neutral button, drawn by this builder.
     *
     * @param color    The text color of the button.
     * @param text     The text to show on the button.
     * @param listener The listener which receives all clicks.
     * @return This, so it can be chained.
     */
    public AlertDialogContentBuilder setNeutralButton(final int color, final CharSequence text, final DialogInterface.OnClickListener listener) {
        buttons.add(new SafeDialogButton(color, DialogInterface.BUTTON_NEUTRAL, text, listener));
        return this;
    }

    /**
     * Adds a positive button, drawn by this builder.
     *
     * @param color    The text color of the button.
     * @param text     The text to show on the button.
     * @param listener The listener which receives all clicks.
     * @return This, so it can be chained.
     */
    public AlertDialogContentBuilder setPositiveButton(final int color, final CharSequence text, final DialogInterface.OnClickListener listener) {
        buttons.add(new SafeDialogButton(color, DialogInterface.BUTTON_POSITIVE, text, listener));
        return this;
    }

    /**
     * Shows an error on its layout when the watched field turns empty after having had text, and
     * clears the error when text returns.
     */
    public static class MyTextWatcher implements TextWatcher {

        private final TextInputLayout layout;
        private final String errorString;
        private int previousLength;

        public MyTextWatcher(final TextInputLayout layout, final String errorString) {
            this.layout = layout;
            this.errorString = errorString;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // A field that was empty and is still empty is skipped, so the error appears only on
            // the change to empty. For example typing "a" stores length 1 and clears the error,
            // deleting it stores 0 and sets the error, and a further empty change returns early
            // with the error still shown.
            if (previousLength == 0 && StringUtils.isEmpty(s)) {
                return;
            } else {
                previousLength = s.length();
            }
            if (StringUtils.isEmpty(s)) {
                layout.setError(errorString);
            } else {
                layout.setError(null);
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }
    }
}
