/*
 * Shows the device's stored messages in a scrolling list and lets the user open, swipe-delete or
 * delete all of them. The injected MessageCenterService is the source of truth:
 * updateMessagesListView copies its messages into the shared items list, which the adapter reads
 * and which the swipe callback indexes by position. Every change, whether a delete, a delete-all
 * or the fragment resuming, refreshes the list first and then the title-bar delete-all button,
 * because that button depends on whether items is empty. Tapping a row replaces this fragment with
 * MessageDetailsFragment for that message.
 */
package net.quaritor.mobicontrol.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.dialog.IconResources;
import app.dialog.IconType;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import messagecenter.MessageCenterService;
import messagecenter.MessageFormatter;

@SuppressWarnings("PMD.ExcessiveImports") //ignore import list
public class MessageCenterFragment extends Fragment {
    /**
     * Filled by the injector in onCreate, so it is only usable from onCreate onward, which covers
     * onResume and every click or swipe handler.
     */
    @Inject
    private MessageCenterService messageCenterService;

    /**
     * Local copy of the service's messages that backs the adapter. It is cleared and refilled in
     * updateMessagesListView and never changed elsewhere, so adapter positions and swipe positions
     * index the same data.
     */
    private final List<MessageEntryItem> items = new ArrayList<>();

    // Returns fragment view
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_center, container, false);
    }

    // Initial fragment setup
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Kept in a field so that updateMessagesListView and the swipe callback can reach the list
        // later; they check it for null before use.
        messagesRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        Preconditions.actIfNotNull(messagesRecyclerView, this::initListOfMessages);

        // Drag directions are 0, so rows cannot be reordered, and swipeDirs is LEFT only, so rows
        // can only be swiped towards the left edge.
        final SimpleCallback simpleItemTouchCallback = new MessageListSwipeCallBack(0, ItemTouchHelper.LEFT);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(messagesRecyclerView);

        // The list and swipe helper are wired up before the superclass call, so they are in place
        // before onResume first refreshes the data.
        super.onViewCreated(view, savedInstanceState);
    }

    // MessageCenter fragment onCreate
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here rather than in a view callback, so messageCenterService is set
        // before onResume calls updateMessagesListView.
        InjectorAccess.getInjector().injectMembers(this);
    }

    // MessageCenter fragment onResume
    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the list must be reloaded from the service before updateDeleteAllButton
        // decides from items.isEmpty() whether to show the button.
        updateMessagesListView();
        updateDeleteAllButton();
        UiHelper.getTitleBarManager(getActivity()).setTitle(R.string.message_center_title);
    }

    // MessageCenter fragment onStop
    @Override
    public void onStop() {
        super.onStop();
        // Clears the title-bar buttons that updateDeleteAllButton may have added, so they do not
        // remain after this screen stops.
        UiHelper.getTitleBarManager(getActivity()).resetButtons();
    }

    // Initialize message list view
    private void initListOfMessages(final RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        // Anonymous adapter that reads the enclosing items list directly, so a refill of items
        // followed by notifyDataSetChanged is enough to update the rows.
        final Adapter<MessageVH> adapter = new Adapter<MessageVH>() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public void onBindViewHolder(@NonNull final MessageVH holder, final int position) {
                final MessageEntryItem item = items.get(position);
                holder.bind(item);
                // The click listener is reset on each bind and captures the item for that
                // position, so a recycled row always opens the message it currently shows.
                holder.itemView.setOnClickListener(view -> openMessageDetails(item));
            }

            @NonNull
            @Override
            public MessageVH onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
                return new MessageVH(LayoutInflater.from(rv.getContext()).inflate(R.layout.message_list_item, parent, false));
            }
        };

        rv.setAdapter(adapter);
    }

    // ViewHolder to re-use messageList items
    private final class MessageVH extends ViewHolder {
        private final TextView titleTextView;
        private final ImageView iconImageView;
        private final TextView messageText;
        private final TextView messageDate;

        MessageVH(final View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title);
            iconImageView = itemView.findViewById(R.id.icon);
            messageText = itemView.findViewById(R.id.message_text);
            messageDate = itemView.findViewById(R.id.message_date);
        }

        /**
         * Fills one row. The title is trimmed and falls back to the app name, so a title of null,
         * "" or "   " all show the app name. An icon id mapping to IconType.NONE hides the icon;
         * any other type loads its drawable and makes the icon visible again, which a recycled row
         * needs if it was hidden before.
         */
        void bind(final MessageEntryItem item) {
            final String title = item.getTitle() == null ? "" : item.getTitle().trim();
            if (null != titleTextView) {
                titleTextView.setText(title
                    .isEmpty() ? titleTextView.getResources().getString(R.string.app_name) : title);
            }
            if (null != iconImageView) {
                final IconType iconType = IconType.fromId(item.getIcon());
                if (iconType == IconType.NONE) {
                    iconImageView.setVisibility(View.GONE);
                } else {
                    final Drawable drawable = AppCompatResources.getDrawable(iconImageView.getContext(),
                        IconResources.getIconResId(iconType));
                    iconImageView.setImageDrawable(drawable);
                    iconImageView.setVisibility(View.VISIBLE);
                }
            }
            // Null text is shown as an empty string; other text is trimmed of surrounding
            // whitespace.
            messageText.setText(item.getText() == null ? "" : item.getText().trim());
            messageDate.setText(MessageFormatter.formatDate(item.getDate()));
        }
    }

    // Show detailed information about selected message
    private void openMessageDetails(final MessageEntryItem item) {
        // Nothing opens while the fragment has no activity. The details fragment is built from the
        // item, but newInstance keeps only the message id.
        Preconditions.actIfNotNull(getActivity(), (fragmentActivity) -> {
            final FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            UiHelper.replaceFragment(fragmentTransaction, MessageDetailsFragment.newInstance(item));
        });
    }


    /**
     * Confirms deletion of the message with the given id. It throws IllegalStateException when the
     * fragment is detached, since the dialog needs an activity.
     */
    private void showDoYouWishToDelete(final String id) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        final AlertDialogContentBuilder alertDialogBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(activity);
        alertDialogBuilder.setIcon(net.quaritor.mobicontrol.core.R.drawable.ic_delete_bucket_red)
            .setTitle(R.string.message_center_delete_message)
            .setMessage(R.string.message_center_do_you_want_to_delete_message);

        alertDialogBuilder.setPositiveButton(ContextCompat.getColor(activity, R.color.holo_red_dark),
            getResources().getString(R.string.delete),
            (dialog, id1) -> {
                // Only the service is told to delete; the items list is refreshed afterwards by
                // the dismiss listener.
                messageCenterService.deleteMessage(id);
                dialog.dismiss();
            });

        alertDialogBuilder.setNegativeButton(ContextCompat.getColor(activity, R.color.secondary_grey_text_color),
            getResources().getString(R.string.cancel),
            (dialog, id1) -> dialog.dismiss());

        // Runs after either button, so the list is reloaded from the service and rebound even when
        // the user cancels. That rebinding is what redraws a row left in its swiped position.
        alertDialogBuilder.setOnDismissListener(dialog -> {
            updateMessagesListView();
            updateDeleteAllButton();
        });

        alertDialogBuilder.show();
    }

    // Show alert dialog for deletion of all messages
    private void showDoYouWishToDeleteAllDialog() {
        // Yes handler for delete-all. It refreshes the list and button straight away; with the
        // service now returning no messages, updateDeleteAllButton leaves no delete button.
        final DialogInterface.OnClickListener alertDialogOnYesListener = (dialog, index) -> {
            messageCenterService.deleteAllMessages();
            updateMessagesListView();
            updateDeleteAllButton();
            dialog.dismiss();
        };
        Preconditions.actIfNotNull(getActivity(), (fragmentActivity) -> {
            final AlertDialogContentBuilder alertDialogBuilder = AlertDialogContentBuilder.createAlertDialogContentBuilder(fragmentActivity);
            alertDialogBuilder.setIcon(net.quaritor.mobicontrol.core.R.drawable.ic_delete_bucket_red)
                .setTitle(R.string.message_center_delete_messages)
                .setMessage(R.string.message_center_do_you_want_to_delete_all_messages_on_the_app)
                .setNegativeButton(ContextCompat.getColor(fragmentActivity, R.color.secondary_grey_text_color),
                    getResources().getString(R.string.cancel),
                    (dialog, id) -> dialog.dismiss())
                .setPositiveButton(ContextCompat.getColor(fragmentActivity, R.color.holo_red_dark),
                    getResources().getString(R.string.delete),
                    alertDialogOnYesListener);
            alertDialogBuilder.show();
        });
    }

    // Updates the title bar delete button click listener
    private void updateDeleteAllButton() {
        // Buttons are reset first so a stale delete button never remains. When items is empty the
        // method returns after the reset, so no delete-all button is shown.
        Preconditions.actIfNotNull(getActivity(), (activity) -> {
            UiHelper.getTitleBarManager(activity).resetButtons();
            final boolean noMessages = items.isEmpty();
            if (noMessages) {
                return;
            }
            UiHelper.getTitleBarManager(activity)
                .setSettingsButton(R.drawable.ic_delete_bucket_white,
                    (view) -> {
                        // The service is asked again at click time rather than trusting items, so
                        // the dialog opens only if messages still exist when the button is
                        // pressed.
                        if (!messageCenterService.getMessages().isEmpty()) {
                            showDoYouWishToDeleteAllDialog();
                        }
                    });
        });
    }

    // Update Message list view with latest messages
    private void updateMessagesListView() {
        // Replaces the whole list with the service's current messages rather than merging them, so
        // deletions and additions both show.
        items.clear();
        items.addAll(messageCenterService.getMessages());
        Preconditions.actIfNotNull(messagesRecyclerView, (recyclerView) -> {
            // INVISIBLE rather than GONE keeps the list's space in the layout while hiding it when
            // there are no messages.
            recyclerView.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            Preconditions.actIfNotNull(recyclerView.getAdapter(), RecyclerView.Adapter::notifyDataSetChanged);
        });
    }

    // Swipe-to-delete support callBack
    @SuppressLint("ResourceType")
    private class MessageListSwipeCallBack extends SimpleCallback {
        /**
         * Fraction of the row's width, as used by ItemTouchHelper, that a row must be moved before
         * it counts as swiped; 0.1 means a tenth of the width.
         */
        private static final float SWIPE_THRESHOLD = 0.1f;
        /**
         * Number of iconMargin gaps around the icon: one on each side of it in the revealed strip.
         */
        private static final int MARGIN_MULTIPLE = 2;
        private int iconSize;
        private int iconMargin;
        private Drawable icon;
        private ColorDrawable background;

        MessageListSwipeCallBack(final int dragDirs, final int swipeDirs) {
            super(dragDirs, swipeDirs);
            // Sizes, drawable and colour are read once here from the fragment's context and reused
            // for every frame drawn in onChildDraw.
            final Context context = getContext();
            if (context != null) {
                iconSize = (int) context.getResources().getDimension(R.dimen.iconSmallSize);
                iconMargin = (int) context.getResources().getDimension(R.dimen.spacing_2x);
                icon = ContextCompat.getDrawable(context, R.drawable.ic_delete_bucket_white);
                background = new ColorDrawable(ContextCompat.getColor(context, R.color.secondary_persian_red_text_color));
            }
        }

        // Dragging items is not supported
        @Override
        public boolean onMove(final RecyclerView recyclerView,
                              final RecyclerView.ViewHolder vh1,
                              final RecyclerView.ViewHolder vh2) {
            return false;
        }

        // Swipe(), in case of swipe to the LEFT calls delete action on item
        @Override
        public void onSwiped(final ViewHolder viewHolder, final int direction) {
            if (messagesRecyclerView != null && messagesRecyclerView.getAdapter() != null) {
                // The swiped row is not removed here; the message id at the row's adapter position
                // is passed to the confirmation dialog, whose dismiss listener reloads the list.
                showDoYouWishToDelete(items.get(viewHolder.getAdapterPosition()).getId());
            }
        }

        // Swipe threshold definition
        @Override
        public float getSwipeThreshold(final ViewHolder viewHolder) {
            return SWIPE_THRESHOLD;
        }

        // Swipe background rendering
        @Override
        public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder vh, float dX, final float dY,
                                final int actionState, final boolean isCurrentlyActive) {
            final View itemView = vh.itemView;
            // The widest strip the row may reveal: the icon plus a margin on each side. For
            // example, an iconSize of 24 and an iconMargin of 16 give minDx = -(24 + 2*16) = -56.
            final float minDx = -(iconSize + MARGIN_MULTIPLE * iconMargin);
            // Clamps leftward movement so the row never slides past the icon strip. With minDx
            // -56, a dX of -200 becomes -56 while -30 stays -30.
            final float fixedDx = dX <= minDx ? minDx : dX;
            // The clamped offset is passed on, so the row is drawn shifted only by fixedDx.
            super.onChildDraw(c, recyclerView, vh, fixedDx, dY, actionState, isCurrentlyActive);
            if (fixedDx < 0) { // Swipe to left
                final int leftLimit = itemView.getRight() - iconMargin - iconSize;
                final int rightLimit = itemView.getRight() - iconMargin;
                // Centres the icon vertically in the row. For a row with top 100, height 80 and
                // iconSize 24, topLimit = 100 + (80-24)/2 = 128 and botLimit = 152.
                final int topLimit = itemView.getTop() + (itemView.getHeight() - iconSize) / 2;
                final int botLimit = topLimit + iconSize;
                icon.setBounds(leftLimit, topLimit, rightLimit, botLimit);

                // The background covers only the part uncovered by the swipe, from the row's right
                // edge minus the offset to the right edge. With right 1080 and fixedDx -56 it
                // spans x 1024 to 1080.
                background.setBounds(itemView.getRight() + (int) fixedDx, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            } else {
                // Empty bounds so nothing is painted when the row is not shifted left; the icon
                // keeps its last bounds.
                background.setBounds(0, 0, 0, 0);
            }

            background.draw(c);
            icon.draw(c);
        }
    }

    /**
     * Set in onViewCreated from the layout's android.R.id.list view.
     */
    private RecyclerView messagesRecyclerView;
}
