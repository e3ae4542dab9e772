/*
 * Shows a confirmation screen with a message, a cancel button and a live countdown, all fed by an
 * activity-scoped view model. Dependencies are injected in onAttach, before onViewCreated uses the
 * factory to get the view model. onViewCreated binds the message from the view model's payload and
 * observes its timer LiveData through a ConfirmationObserver, which updates the countdown text
 * with a unit suffix. Cancel removes the fragment through a fragment transaction.
 */
package confirmation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.inactivity.TordaRiaPayload;

import tordaria.TordaRiaViewModel;
import tordaria.TordaRiaViewModelFactory;
import tordaria.LayoutIds;
import tordaria.StringIds;
import tordaria.ViewIds;

public final class ConfirmationFragment extends Fragment {

    private static final Logger LOG = LoggerFactory.getLogger(ConfirmationFragment.class);

    /**
     * Set by member injection in onAttach; onViewCreated needs it afterwards to build the view
     * model.
     */
    @Inject
    private TordaRiaViewModelFactory viewModelFactory;
    /**
     * Assigned in onViewCreated; before that it is null, which the timer callback checks.
     */
    private TordaRiaViewModel viewModel;

    /**
     * Does nothing unless the fragment is attached to an activity; otherwise it commits a
     * transaction that removes this fragment.
     */
    public final void dismiss() {
        FragmentTransaction removal;

        FragmentActivity activity = this.getActivity();

        if (activity == null) {
            return;
        }

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        if (supportFragmentManager == null) {

            return;
        }

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        if (transaction == null) {

            return;
        }

        removal = transaction.remove(this);

        if (removal == null) {
            return;
        }

        removal.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection must happen here so the factory is set before onViewCreated runs.
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.layoutId3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = requireActivity();
        TordaRiaViewModelFactory factory = this.viewModelFactory;

        // Scoping the provider to the activity shares one view model instance with anything else
        // in that activity that asks for it.
        this.viewModel = (TordaRiaViewModel) (new ViewModelProvider(activity, factory)).get(TordaRiaViewModel.class);

        final ConfirmationFragment fragment = this;

        view.findViewById( ViewIds.viewId1).setOnClickListener(clicked -> onCancelClicked(fragment, clicked));
        Context context = getContext();
        ((TextView) view.findViewById(ViewIds.viewId10)).setText(context != null ? context.getString(StringIds.stringId1) : null);
        final TextView binding = (TextView) view.findViewById( ViewIds.viewId2);

        TordaRiaViewModel vm = this.viewModel;
        TordaRiaPayload payload = vm != null ? vm.getPayload() : null;
        String message;
        if (payload == null) {
            message = null;
        } else {
            message = payload.getConfirmationMessage();
        }

        // With no payload or message, String.valueOf turns null into the text "null".
        binding.setText(String.valueOf(message));
        // Style 0 is normal, so any bold or italic style is dropped while the current typeface
        // family is kept.
        binding.setTypeface(binding.getTypeface(), 0);

        final TextView binding1 = (TextView) view.findViewById( ViewIds.viewId9);

        TordaRiaViewModel vm1 = this.viewModel;
        LiveData timerValue = vm1 != null ? vm1.getTimerValue() : null;
        if (timerValue != null) {
            LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
            Function1<Long, Unit> action = it -> onTimeoutChanged(binding1, fragment, it);
            // Observing with the view's lifecycle owner ties updates to the view's lifetime, so
            // the text view is only updated while the view exists.
            timerValue.observe(viewLifecycleOwner,  new ConfirmationObserver(action));
        }

        LOG.info("Showing confirmation fragment ...");
    }

    public static final class ConfirmationFragmentCompanion{

        private ConfirmationFragmentCompanion(){}

    }

    public static final ConfirmationFragmentCompanion companion = new ConfirmationFragmentCompanion();

    private static final void onCancelClicked(ConfirmationFragment fragment, View it) {
        fragment.dismiss();
    }

    // Shows the remaining time followed by a unit text chosen by whether at least a minute is left.
    private static final Unit onTimeoutChanged(TextView timerText, ConfirmationFragment fragment, Long it) {
        // Milliseconds are converted to whole minutes, rounding toward zero: 59,999 gives 0 and
        // takes the second branch, and 60,000 gives 1 and takes the first.
        int minutes = (int) TimeUnit.MINUTES.convert(it,  TimeUnit.MILLISECONDS);
        if (minutes != 0) {
            TordaRiaViewModel vm = fragment.viewModel;
            String countdown = vm != null ? vm.formatCountdown(it) : null;
            Context context = fragment.getContext();
            String suffix;
            if (context != null) {
                suffix = context.getString(StringIds.stringId2);
            } else {
                suffix = null;
            }

            // With no view model or no context, the missing part appears as "null" in the
            // concatenated text.
            timerText.setText(countdown + " " + suffix);
        } else {
            TordaRiaViewModel vm = fragment.viewModel;
            String countdown = vm != null ? vm.formatCountdown(it) : null;
            Context context = fragment.getContext();
            String suffix;
            if (context != null) {
                suffix = context.getString(StringIds.stringId3);
            } else {
                suffix = null;
            }

            timerText.setText(countdown + " " + suffix);
        }

        return Unit.INSTANCE;
    }
}
