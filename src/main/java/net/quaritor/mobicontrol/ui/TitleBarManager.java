/*
 * Controls a title bar that switches between a normal bar and a search bar with a text field. The
 * normal bar shows a title and optional settings, search and overflow buttons. Opening search
 * hides the normal bar, focuses the field and asks for the keyboard. Closing it by its back
 * button, the back key or cancelSearchMode restores the bar, clears the text and hides the
 * keyboard. Text changes and the open and close events go to one OnSearchUpdate listener, which
 * setSearchButton installs and disableSearchButton mutes; only DEFAULT and SEARCH states are
 * assigned here.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.MenuRes;

import net.quaritor.mobicontrol.core.R;

import app.util2.StringUtils;

import android.view.ContextThemeWrapper;

public class TitleBarManager {

    enum State {
        DEFAULT,
        SEARCH,
        SETTINGS
    }

    private final Context context;
    private final View mainActionBar;
    private final View searchBar;
    private final TextView titleView;
    private final ImageView settingsButton;
    private final ImageView searchButton;
    private final ImageView moreButton;
    private final View actionBarLayout;
    private final View hamburgerButton;
    private final ImageView backButton;
    private final InputMethodManager imm;
    private final EditText searchText;

    /**
     * Set only by setSearchButton. The disabled flag starts false, so a listener must be set
     * before search is opened or cancelled, since those calls go straight to this field.
     */
    private OnSearchUpdate searchListener;
    /**
     * True after disableSearchButton, and it blocks all listener calls while set; setSearchButton
     * clears it.
     */
    private boolean isSearchListenerDisabled;
    private String title;
    private State currentState;

    TitleBarManager(final Context context, final View view) {
        this.context = context;
        mainActionBar = view.findViewById(R.id.main_action_bar);
        searchBar = view.findViewById(R.id.search_bar);
        titleView = (TextView) view.findViewById(R.id.title);
        settingsButton = (ImageView) view.findViewById(R.id.title_settings_button);
        searchButton = (ImageView) view.findViewById(R.id.title_search_button);
        moreButton = (ImageView) view.findViewById(R.id.title_more_button);
        actionBarLayout = view;
        hamburgerButton = view.findViewById(R.id.action_bar_left);
        backButton = (ImageView) view.findViewById(R.id.btn_back);
        // Starts hidden; setActionBarToDetailsScreenView shows it in place of the hamburger
        // button.
        backButton.setVisibility(View.GONE);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View searchBackButton = view.findViewById(R.id.title_search_back_button);
        searchBackButton.setOnClickListener(v -> {
            // Only the animations are started here; cancelSearchMode does the visibility swap and
            // state change.
            searchBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadeout_fast));
            mainActionBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein_fast));
            cancelSearchMode();
        });

        searchText = (EditText) view.findViewById(R.id.title_search_text);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                // Text changes reach the listener only in SEARCH state and while not disabled, so
                // text set in DEFAULT state is not reported.
                if (!isSearchListenerDisabled && currentState == State.SEARCH) {
                    searchListener.searchTextUpdated(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });


        searchButton.setOnClickListener(v -> {
            mainActionBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadeout_fast));
            searchBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein_fast));
            mainActionBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            currentState = State.SEARCH;
            searchText.requestFocus();
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
            if (!isSearchListenerDisabled) {
                // Fires after the state is already SEARCH, so the listener sees search mode as
                // active.
                searchListener.searchStarted();
            }
        });

        // Starts in the normal bar.
        currentState = State.DEFAULT;
    }

    private void doSetTitle() {
        titleView.setText(title);
    }

    /**
     * Existing text is kept when defaultValue has no text per StringUtils.hasText, and hint id 0
     * keeps the current hint. The text is set before the new listener is stored, so any change
     * event from it goes to the previous listener or flag state.
     */
    private void setSearchButton(final OnSearchUpdate searchListener, final int hintTextId, final String defaultValue) {
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setEnabled(true);
        searchButton.setImageResource(R.drawable.ic_search_new);

        if (StringUtils.hasText(defaultValue)) {
            updateSearchText(defaultValue);
        }

        if (hintTextId != 0) {
            searchText.setHint(hintTextId);
        }

        this.searchListener = searchListener;
        this.isSearchListenerDisabled = false;
    }

    public void cancelSearchMode() {
        mainActionBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        // Cleared while currentState is still SEARCH, so an enabled listener gets
        // searchTextUpdated with an empty string before searchClosed.
        updateSearchText("");
        this.currentState = State.DEFAULT;
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        if (!isSearchListenerDisabled) {
            searchListener.searchClosed();
        }
    }

    /**
     * Does not leave search mode. The text is cleared before the flag is set, so in SEARCH state
     * the previous listener still sees that empty update.
     */
    public void disableSearchButton() {
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(false);
        searchButton.setImageBitmap(null);
        updateSearchText("");
        isSearchListenerDisabled = true;
    }

    public void disableSettingsButton() {
        settingsButton.setVisibility(View.GONE);
        settingsButton.setOnClickListener(null);
        settingsButton.setImageBitmap(null);
    }

    public String getTitle() {
        return title;
    }

    /**
     * True tells the caller the back key closed search; false leaves the key for the caller to
     * handle.
     */
    boolean handleBackKey() {
        if (currentState == State.SEARCH) {
            cancelSearchMode();
            return true;
        } else {
            return false;
        }
    }

    public boolean isInSearchMode() {
        return currentState == State.SEARCH;
    }

    public void resetButtons() {
        disableSearchButton();
        disableSettingsButton();
        // Null-checked here but not in setMoreButtonMenu, which needs the button present in the
        // layout.
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
        }
    }

    public void setActionBarToDetailsScreenView(){
        actionBarLayout.setBackgroundResource(R.color.secondary_title_bar_color);
        hamburgerButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    public void setActionBarToMainScreenView(){
        actionBarLayout.setBackgroundResource(R.color.colorPrimary);
        hamburgerButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
    }

    public void setMoreButtonMenu(@MenuRes final int menu, PopupMenu.OnMenuItemClickListener listener){
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(v -> {
            // Builds a new popup on each click, themed through a ContextThemeWrapper and inflated
            // from the menu id given when the button was set up.
            Context wrapper = new ContextThemeWrapper(context, R.style.MobiControlPopupMenu);
            PopupMenu popup = new PopupMenu(wrapper, v);
            popup.getMenuInflater().inflate(menu, popup.getMenu());

            popup.setOnMenuItemClickListener(listener);
            popup.show();

        });
    }

    public void setOnClickListenerForBackButton(View.OnClickListener listener){
        backButton.setOnClickListener(listener);
    }

    public void setSettingsButton(final int resId, final View.OnClickListener listener) {
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setImageResource(resId);
        settingsButton.setOnClickListener(listener);
    }

    public void setTitle(final String title) {
        this.title = title;
        doSetTitle();
    }

    public void updateSearchText(final String value) {
        searchText.setText(value);
        // Moves the cursor to the end of the new text; value must not be null, since its length is
        // read.
        searchText.setSelection(value.length());
    }

    /**
     * Stored as the resolved string, so getTitle returns text whichever overload was used.
     */
    public void setTitle(int titleId) {
        title = context.getString(titleId);
        doSetTitle();
    }

    /**
     * No default text is given, so any existing search text stays.
     */
    public void setSearchButton(OnSearchUpdate listener, int hintTextId) {
        setSearchButton(listener, hintTextId, null);
    }

    /**
     * Hint id 0 leaves the current hint in place.
     */
    public void setSearchButton(OnSearchUpdate listener, String defaultValue) {
        setSearchButton(listener, 0, defaultValue);
    }
}
