/*
 * Callbacks a screen implements for the apply-status flow: UI-thread posting, list refresh, retry
 * button, dialogs, credentials and navigation.
 */
package ui.applystatus;

import app.setup.Finishable;

public interface ApplyView extends Finishable {
    void runOnUiThread(Runnable r);

    void onListChange();

    void refreshAdapter();

    void goBack();

    void enableRetryButton(Runnable retry);

    void showProgressDialog();

    void removeProgressDialog();

    void showConfirmCloseDialog();

    void requestLoginAndPassword();

    void restartScanning();
}
