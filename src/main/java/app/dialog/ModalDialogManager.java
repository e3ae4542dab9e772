/*
 * Shows modal dialogs one at a time: queue holds the waiting dialogs and current the one on
 * screen, both guarded by this object's monitor. addDialog queues a dialog and calls showNext,
 * which promotes the queue head when nothing is current and posts display to the UiExecutor. A
 * dialog's close reaches onDialogClosed, which clears current and shows the next. Dismiss messages
 * by id only mark dialogs closed, removing them if they are still queued.
 */
package app.dialog;

import com.google.inject.Singleton;

import app.util2.Preconditions2;
import app.util2.UiExecutor;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Singleton
@Subscriber
public class ModalDialogManager {
	private final List<ModalDialog> queue;
	private ModalDialog current;
	private final UiExecutor uiExecutor;

	@Inject
	public ModalDialogManager(UiExecutor uiExecutor) {
		this.uiExecutor = uiExecutor;
		this.queue = new LinkedList<>();
	}

	@Subscriptions(@Subscription("net.quaritor.mobicontrol.DIALOG_DISMISSED"))
	public void onDialogDismissed(Message2 m) {
		if (m.isDestination("net.quaritor.mobicontrol.DIALOG_DISMISSED")) {
			dismissById(m.getExtraData().getString("dialogId"));
		}
	}

	private synchronized void dismissById(String dialogId) {
		if (current != null && current.getDialogId() != null && current.getDialogId().equals(dialogId)) {
			// The current dialog is only flagged, and current stays set until that dialog's close
			// reaches onDialogClosed.
			current.setClosed(true);
		} else {
			removeQueued(dialogId);
		}
	}

	/**
	 * Not synchronized itself, since its only caller, dismissById, holds the lock. If several
	 * queued dialogs share the id, the last one found is removed.
	 */
	private void removeQueued(String dialogId) {
		ModalDialog toRemove = null;
		for (final ModalDialog dialog : queue) {
			if (dialog.getDialogId() != null && dialog.getDialogId().equals(dialogId)) {
				toRemove = dialog;
			}
		}
		if (toRemove != null) {
			queue.remove(toRemove);
			toRemove.setClosed(true);
		}
	}

	public synchronized boolean isCurrent(ModalDialog dialog) {
		return dialog == current;
	}

	public synchronized boolean isQueued(ModalDialog dialog) {
		return queue.contains(dialog);
	}

	public synchronized boolean isShowing() {
		return current != null;
	}

	void onDialogClosed(ModalDialog dialog) {
		synchronized (this) {
			Preconditions2.checkState(this.current == dialog, "Closing wrong modal dialog!");
			this.current = null;
		}
		// Runs outside the synchronized block, and showNext takes the lock itself.
		showNext();
	}

	private void showNext() {
		ModalDialog next;
		synchronized (this) {
			if (this.current == null && !this.queue.isEmpty()) {
				next = this.queue.remove(0);
				this.current = next;
			} else {
				next = null;
			}
			// a dialog that is already current is displayed again
			ModalDialog showing = this.current;
			if (showing != null) {
				next = showing;
			}
		}
		if (next != null) {
			final ModalDialog dialog = next;
			// The display call is posted only after the lock has been released.
			uiExecutor.execute(new Runnable() {
				@Override
				public void run() {
					dialog.display();
				}
			});
		}
	}

	void addDialog(ModalDialog dialog, boolean permitsPriority) {
		synchronized (this) {
			if (permitsPriority) {
				queue.add(0, dialog);
			} else {
				queue.add(queue.size(), dialog);
			}
		}
		showNext();
	}

}
