/*
 * Shows the shared device web page in a fragment whose lifecycle drives a page controller.
 * onCreateView inflates the layout and keeps the root view, onActivityCreated injects members and
 * builds the controller from that root's swipe-refresh and web views, and the start, resume, pause
 * and stop callbacks forward to the controller. On resume the title bar text is resolved from the
 * manager's login-state title key.
 */
package net.quaritor.mobicontrol.shareddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.inject.Inject;

import strings.ContextWrapperHolder;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiHelper;

/**
 * Hosts the shared device web page.
 * <p>
 * The fragment wires up the {@link SharedDeviceScreen} view and sets the
 * title bar text from the current login state.
 */
public class SharedDeviceFragment extends Fragment {
    @Inject
    private SharedDeviceScreen webController;

    @Inject
    private SharedDeviceManager sharedDeviceManager;

    @Inject
    private ContextWrapperHolder stringResolver;

    private SharedDeviceScreen.SharedDeviceView pageController;
    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must come before createView because webController is an injected field;
        // rootView is already set here since onCreateView runs first.
        InjectorAccess.getInjector().injectMembers(this);
        pageController = webController.createView(getActivity(),
                (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh),
                (WebView) rootView.findViewById(R.id.webview));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shared_device, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        pageController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        pageController.checkUserNameAndExit();
        String title =stringResolver.resolve(sharedDeviceManager.getTitleResId());
        UiHelper.getTitleBarManager(getActivity()).setTitle(title);
    }

    @Override
    public void onStart() {
        super.onStart();
        pageController.onStart();
    }

    @Override
    public void onStop() {
        // The controller stops before the fragment's own onStop, the reverse of onStart, where
        // super runs first.
        pageController.onStop();
        super.onStop();
    }
}
