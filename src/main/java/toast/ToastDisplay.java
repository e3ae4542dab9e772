package toast;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.R;

/**
 * The toasts that enrolment and licence activation show when they fail.
 */
public class ToastDisplay {
    private final ToastManager toastManager;

    @Inject
    public ToastDisplay(ToastManager toastManager) {
        this.toastManager = toastManager;
    }

    public void showNetworkError() {
        toastManager.showToast(R.string.toast_network_error);
    }

    /**
     * The network error toast.
     */
    public void show() {
        showNetworkError();
    }

    public void showSslError() {
        toastManager.showToast(R.string.toast_ssl_error);
    }

    public void showRetryLimitReached() {
        toastManager.showToast(R.string.toast_retry_limit_reached);
    }
}
