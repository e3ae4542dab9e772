package torsarix;

import android.os.Bundle;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;
import email.exchange.FullExchangeAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Exchange (and Gmail) account pending action: the user's tap on it asks the processor that
 * the action's message names ("notify") to create the account ("eas") again, through
 * TorsaRixPendingActionViewModel ("apply_configuration" with the account as "settings").
 * The arguments are the pending action's message data (email.pending.ExchangePendingActionHandler).
 */
public class EasPendingActionWorker extends PendingActionFragment {
    private static final Logger LOG = LoggerFactory.getLogger(EasPendingActionWorker.class);

    static final String ACCOUNT = "eas";
    static final String PROCESSOR = "notify";

    private final TorsaRixPendingActionViewModel.Factory viewModelFactory;

    @Inject
    public EasPendingActionWorker(final TorsaRixPendingActionViewModel.Factory viewModelFactory) {
        this.viewModelFactory = viewModelFactory;
    }

    @Override
    protected void executePendingAction() {
        final Bundle arguments = getArguments();
        final FullExchangeAccount account = arguments == null ? null : arguments.getParcelable(ACCOUNT);
        if (account == null) {
            LOG.error("The pending action carries no account");
            return;
        }
        final TorsaRixPendingActionViewModel viewModel = viewModelFactory.create(TorsaRixPendingActionViewModel.class);
        viewModel.setSettings(account);
        viewModel.createNewEasAccountAsync(arguments.getString(PROCESSOR));
    }
}
