/*
 * Drives an SD card control made of a spinner of card states and an action button. The adapter
 * lists one row per entry of a state string array. The row matching the card's current state
 * ordinal shows active-state text, marked when USB sharing is on. Pressing the button maps the
 * selected row to an action on the chosen mount or the manager: mount, unmount, format, safe
 * removal or USB share toggling. A listener registered with the manager reselects the spinner on
 * each state change, posting the work through a Handler made on the constructing thread.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.util.List;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.sdcard.SdCardStateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

public class SdCardSpinnerAdapter extends BaseAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SdCardSpinnerAdapter.class);

    private final ToastManager toastManager;

    /**
     * Indexed by SdCardState ordinal, like sdCardStates. Both arrays need an entry for every
     * ordinal the card can report, or updateTextView indexes out of bounds.
     */
    private final String[] sdCardActiveStates;
    private final String[] sdCardStates;
    /**
     * Chosen once in the constructor; absent when the manager reports no mounts, and then mount,
     * unmount and format do nothing.
     */
    private final Optional<SdCardMount> sdCardMount;

    private final SdCardManager sdCardManager;

    private final Handler handler;
    private final Activity activity;
    private final Spinner spinner;

    private final SdCardStateListener sdCardStateListener = new SdCardStateListener() {
        @Override
        public void onSdCardStateChanged(SdCardMount mount, SdCardState oldState, SdCardState newState) {
            updateSpinner();
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClick(v);
        }
    };

    SdCardSpinnerAdapter(Activity activity, int spinnerId, int buttonId, SdCardManager sdCardMgr, ToastManager toastManager) {
        super();
        this.activity = activity;
        this.spinner = (Spinner) activity.findViewById(spinnerId);
        this.sdCardManager = sdCardMgr;
        // The no-argument Handler binds to the constructing thread's Looper, so updateSpinner's
        // posts run there; that thread must be the one that owns the spinner.
        this.handler = new Handler();
        this.toastManager = toastManager;

        final Resources resources = this.activity.getResources();

        this.sdCardStates = resources.getStringArray(R.array.sdCardStates);
        this.sdCardActiveStates = resources.getStringArray(R.array.sdCardActiveStates);

        Button actionButton = (Button) activity.findViewById(buttonId);
        actionButton.setOnClickListener(onClickListener);
        try {
            // A failed registration is only logged; the adapter still works but no longer follows
            // state changes.
            sdCardMgr.addSdCardStateListener(sdCardStateListener);
        } catch (SdCardException e) {
            LOGGER.error("SdCardException", e);
        }
        sdCardMount = findMount();
        updateSpinner();
    }

    @Override
    public int getCount() {
        // The row count comes from the resource array, not from the number of SdCardState values.
        return sdCardStates.length;
    }

    @Override
    public Object getItem(int position) {
        return sdCardStates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, so no layout params from a parent apply to the item's
            // root.
            view = LayoutInflater.from(activity).inflate(R.layout.spinner_item, null);
        }
        // A row whose layout root is not a TextView is returned with no label.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            updateTextView(textView, position);
        }
        return view;
    }

    private void disableShareSdCard() {
        try {
            sdCardManager.disableUsbShare();
        } catch (SdCardException e) {
            LOGGER.error("Could not disable SD card USB share", e);
            showToast("Could not disable SD Card USB share");
        }
    }

    private void enableShareSdCard() {
        try {
            sdCardManager.enableUsbShare();
        } catch (SdCardException e) {
            LOGGER.error("Could not enable SD card USB share", e);
            showToast("Could not enable SD Card USB share");
        }
    }

    /**
     * Prefers a removable mount, and with several the last removable one in the list wins. If none
     * is removable it falls back to the first mount, and an empty list gives absent. Example:
     * [internal, cardA removable, cardB removable] gives cardB, and [internal, other] gives
     * internal. An exception from getMounts leaves the result absent.
     */
    private Optional<SdCardMount> findMount() {
        Optional<SdCardMount> mount = Optional.absent();
        try {
            final List<SdCardMount> mounts = sdCardManager.getMounts();

            for (SdCardMount m : mounts) {
                if (m.isRemovable()) {
                    mount = Optional.of(m);
                }
            }

            if (!mount.isPresent()) {
                if (mounts.isEmpty()) {
                    return Optional.absent();
                } else {
                    mount = Optional.of(mounts.get(0));
                }
            }
        } catch (SdCardException e) {
            LOGGER.error("Could not add SD card listener", e);
        }

        return mount;
    }

    private void formatSdCard() {
        try {
            if (sdCardMount.isPresent()) {
                sdCardMount.get().format();
            }
        } catch (SdCardException e) {
            LOGGER.error("Could not format SD card", e);
            showToast("Could not format SD Card");
        }
    }

    /**
     * Gives the current state's ordinal for use as a spinner position, or SD_CARD_UNKNOWN's
     * ordinal when there is no mount or the read fails. A failed read also toasts, and because
     * updateTextView calls this for every row, one render can toast more than once.
     */
    private int getIdFromSdCard() {
        SdCardState state = SdCardState.SD_CARD_UNKNOWN;
        if (sdCardMount.isPresent()) {
            try {
                state = sdCardMount.get().getState();
            } catch (SdCardException e) {
                LOGGER.error("Could not get SD card state", e);
                showToast("Could not get SD card state");
            }
        }

        return state.ordinal();
    }

    private String getMountPoint() {
        if (sdCardMount.isPresent()) {
            return sdCardMount.get().getMountPoint().getPath();
        }
        // With no mount, an empty string is passed as the format argument for the state text.
        return "";
    }

    /**
     * A failed query reads as not shared, so the shared marker is simply left off.
     */
    private boolean isUsbShared() {
        try {
            return sdCardManager.isUsbShareEnabled();
        } catch (SdCardException e) {
            LOGGER.error("SdCardException", e);
        }
        return false;
    }

    private void makeSafeSdCard() {
        try {
            // Acts on every mount known to the manager, not just the chosen one.
            sdCardManager.unmountAll();
        } catch (SdCardException e) {
            LOGGER.error("Could not make SD card safe to remove", e);
            showToast("Could not make SD card safe to remove");
        }
    }

    private void mountSdCard() {
        try {
            if (sdCardMount.isPresent()) {
                sdCardMount.get().mount();
            }
        } catch (SdCardException e) {
            LOGGER.error("Could not mount SD card", e);
            showToast("Could not mount SD Card");
        }
    }

    private void onActionClick(View v) {
        // The selected id is the row position (see getItemId), which fromInt turns into an action.
        // A position with no listed case only resyncs the spinner to the real state.
        final SdcardSpinnerState selected = SdcardSpinnerState.fromInt((int) spinner.getSelectedItemId());

        switch (selected) {
            case SPINNER_REMOVED:
                makeSafeSdCard();
                break;
            case SPINNER_UNMOUNTED:
                unmountSdCard();
                break;
            case SPINNER_MOUNTED:
                mountSdCard();
                break;
            case SPINNER_USB_SHARED:
                enableShareSdCard();
                break;
            case SPINNER_USB_DISABLE:
                disableShareSdCard();
                break;
            case SPINNER_FORMAT:
                formatSdCard();
                break;
            default:
                updateSpinner();
                break;
        }
    }

    private void showToast(CharSequence msg) {
        toastManager.show(String.valueOf(msg));
    }

    private void unmountSdCard() {
        try {
            if (sdCardMount.isPresent()) {
                sdCardMount.get().unmount(true);
            }
        } catch (SdCardException e) {
            LOGGER.error("Could not unmount SD card", e);
            showToast("Could not unmount SD Card");
        }
    }

    private void updateSpinner() {
        // Posted so that state callbacks change the spinner only on the handler's thread,
        // whichever thread delivers them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int id = getIdFromSdCard();
                // The state ordinal is used directly as the row position, which ties SdCardState's
                // order to the order of the string arrays.
                spinner.setSelection(id);

                final View childAt = spinner.getSelectedView();
                if (childAt instanceof TextView) {
                    final TextView textView = (TextView) childAt;
                    // The selected view is relabelled directly, so the active text and shared
                    // marker show up without waiting for getView.
                    updateTextView(textView, id);
                }
            }
        });
    }

    /**
     * Re-reads the card state on each call. The row equal to the current ordinal gets the active
     * text, plus " <Shared>" if USB sharing is on; other rows get the plain text. Either is then
     * formatted with the mount point. Example: with state ordinal 2, row 2 shows
     * sdCardActiveStates[2] and row 1 shows sdCardStates[1].
     */
    private void updateTextView(TextView textView, int id) {
        String tempString = "";
        if (id == getIdFromSdCard()) {
            tempString = sdCardActiveStates[id];
            if (isUsbShared()) {
                tempString = tempString + " <Shared>";
            }
        } else {
            tempString = sdCardStates[id];
        }
        textView.setText(String.format(tempString, getMountPoint()));
    }
}
