/*
 * Fails any send at once with a partial failure whose text is the unexpected-failure message
 * formatted with "No version found."; it reads nothing from the queue, and its flush and drain do
 * nothing.
 */
package app.enrollment5;

import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.MessageSender;
import app.events2.TransientStore;
import strings.StringKey;
import strings.StringRetriever;

import java.util.Queue;

public class NoVersionTask implements MessageSender {
    private final StringRetriever messages;

    public NoVersionTask(final StringRetriever messages) {
        this.messages = messages;
    }

    @Override
    public void send(final Queue<String> queue, final TransientStore transientStore, final ActionListener listener, final EnrollmentEnvironment environment) {
        // Uses PARTIAL, whereas the other tasks report TEMPORARY failures.
        listener.onError(FailureType.PARTIAL, messages.format(StringKey.FAILURE_UNEXPECTED, "No version found."));
    }

    @Override
    public void flush(final Queue<String> queue, final TransientStore transientStore) {
        // no-op
    }

    @Override
    public void drain(final Queue<String> queue, final TransientStore transientStore) {
        // no-op
    }
}
