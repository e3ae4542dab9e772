/*
 * Shows one message in full and lets the user delete it from the title bar. The fragment is
 * created with only the message id in its arguments. Each time its view is created it looks the
 * message up again in MessageCenterService, and shows either the details panel or a no-message
 * panel when the id is no longer found. Its title-bar buttons are set up on view creation and on
 * resume, and are reset when the fragment stops.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import messagecenter.MessageCenterService;
import messagecenter.MessageFormatter;

@SuppressWarnings("PMD.ExcessiveImports") //ignore import list
public class MessageDetailsFragment extends Fragment {
    @Inject
    private MessageCenterService messageCenterService;

    /**
     * Set only when the service finds the message in onCreateView; it stays null otherwise, which
     * turns the delete confirmation into a plain dismiss.
     */
    private MessageEntryItem messageItem;

    // view for message fragment details
    private View messageDetailsView;

    // Creates a details fragment for the given message
    public static MessageDetailsFragment newInstance(final MessageEntryItem item) {
        final MessageDetailsFragment messageDetailsFragment = new MessageDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("id", item.getId());
        messageDetailsFragment.setArguments(bundle);
        return messageDetailsFragment;
    }

    // Inflates view for message details fragment
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {

        // Injected here, before getMessage is called below; this fragment has no onCreate override
        // to do it earlier.
        InjectorAccess.getInjector().injectMembers(this);

        final Context activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        // Inflates with the MobiControl_ContentManagement style applied over the application
        // context, so the details layout uses that theme whatever the hosting activity's theme is.
        final ContextThemeWrapper themedContext =
            new ContextThemeWrapper(activity.getApplicationContext(), R.style.MobiControl_ContentManagement);
        final LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        // Create view for message details
        messageDetailsView = themedInflater.inflate(R.layout.fragment_message_details, null);
        updateTitlebar();

        final Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Unexpected null arguments");
        }
        // The id stored by newInstance; if the message was deleted after the fragment was created,
        // the lookup below is absent and the no-message panel is shown.
        final String id = args.getString("id");
        final View detailsPanel = messageDetailsView.findViewById(R.id.message_details_panel);
        final View noMessagePanel = messageDetailsView.findViewById(R.id.no_message_panel);
        final Optional<MessageEntryItem> currentMessage = messageCenterService.getMessage(id);
        if (currentMessage.isPresent()) {
            messageItem = currentMessage.get();
            detailsPanel.setVisibility(View.VISIBLE);
            noMessagePanel.setVisibility(View.GONE);
            fillView(messageItem);
        } else {
            detailsPanel.setVisibility(View.GONE);
            noMessagePanel.setVisibility(View.VISIBLE);
        }
        return messageDetailsView;
    }

    @Override
    public void onStop() {
        super.onStop();
        UiHelper.getTitleBarManager(getActivity()).resetButtons();
        // Besides clearing the buttons, returns the action bar to the main-screen look, undoing
        // setActionBarToDetailsScreenView from updateTitlebar.
        UiHelper.getTitleBarManager(getActivity()).setActionBarToMainScreenView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on resume because MessageCenterFragment and other screens reset the same title
        // bar when they stop.
        updateTitlebar();
    }

    // Fill message details view from the message fields
    private void fillView(final MessageEntryItem message) {
        final TextView body = messageDetailsView.findViewById(R.id.message_body);
        if (body != null) {
            body.setText(message.getText());
        }
        final TextView dateTime = messageDetailsView.findViewById(R.id.message_date_time);
        final ImageView icon = messageDetailsView.findViewById(R.id.message_icon);
        final Optional<Integer> iconImage = MessageFormatter.getIconResId(message.getIcon());
        if (iconImage.isPresent()) {
            // Unlike the list row, an icon id with no resource hides the icon here rather than
            // showing a placeholder.
            icon.setImageResource(iconImage.get());
        } else {
            icon.setVisibility(View.GONE);
        }
        final TextView titleTextView = messageDetailsView.findViewById(R.id.title);
        String messageTitle = message.getTitle();
        if (messageTitle == null) {
            messageTitle = "";
        }
        // A null or empty title shows the app name. The title is not trimmed here, so a title of
        // only spaces is shown as it is.
        titleTextView.setText(messageTitle.isEmpty() ? titleTextView.getResources().getString(R.string.app_name) : messageTitle);
        if (dateTime != null) {
            dateTime.setText(MessageFormatter.formatDate(message.getDate()));
        }
    }

    // Sets MessageCenter view Title Bar for Details screen
    private void updateTitlebar() {
        final TitleBarManager titleBarManager = UiHelper.getTitleBarManager(getActivity());
        titleBarManager.resetButtons();
        titleBarManager.setSettingsButton(R.drawable.ic_delete_bucket_white, (v) -> showDoYouWishToDelete());
        titleBarManager.setActionBarToDetailsScreenView();
        titleBarManager.setTitle(R.string.message_center_title);
    }

    // Show doYouWishToDelete alert dialog
    private void showDoYouWishToDelete() {
        final DialogInterface.OnClickListener alertDialogOnYesListener = (dialog, index) -> {
            if (messageItem != null) {
                messageCenterService.deleteMessage(messageItem.getId());
                // Pops back to the previous screen only while the fragment is still added, because
                // getParentFragmentManager needs an attached fragment.
                Preconditions.actIfNotNull(isAdded() ? getParentFragmentManager() : null, FragmentManager::popBackStack);
            }
            dialog.dismiss();
        };
        Preconditions.actIfNotNull(getActivity(), (fragmentActivity) -> {
            final AlertDialogContentBuilder alertDialogBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(fragmentActivity);
            alertDialogBuilder.setIcon(net.quaritor.mobicontrol.core.R.drawable.ic_delete_bucket_red)
                .setTitle(R.string.message_center_delete_message)
                .setMessage(R.string.message_center_do_you_want_to_delete_message)
                .setNegativeButton(ContextCompat.getColor(fragmentActivity, R.color.secondary_grey_text_color),
                    getResources().getString(R.string.cancel),
                    (dialog, id) -> dialog.dismiss())
                .setPositiveButton(ContextCompat.getColor(fragmentActivity, R.color.holo_red_dark),
                    getResources().getString(R.string.delete),
                    alertDialogOnYesListener);
            alertDialogBuilder.show();
        });
    }
}
