/*
 * Lets script code start an Android activity for a result and receive that result through a
 * JavaScript callback. startActivity takes a fresh id from a process-wide counter, registers the
 * callback with the base registrar, subscribes a listener for that id on the message bus, and only
 * then asks IntentLauncher to launch. When a bus message with the same id arrives, its error code
 * becomes a success or error result, the callback is scheduled and the listener is removed. One
 * static field, shared by all instances, holds the current listener, and starting a new request
 * cancels the previous one with code 3.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import com.google.inject.Inject;

import java.util.concurrent.atomic.AtomicLong;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import jscallback.CallbackHandler;
import jscallback.CallbackRegistrar;
import jscallback.FunctionWrapper;
import jscallback.JavaScriptCallback;

import net.quaritor.mobicontrol.appcontrol.IntentLauncher;
import net.quaritor.mobicontrol.appcontrol.IntentWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StartActivityCallbackSupport extends CallbackRegistrar<ActivityResultHostObject, IntentWrapper> {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(StartActivityCallbackSupport.class);

    private static final long INITIAL_ID = 3251;
    /**
     * Static, so ids handed out by every instance stay distinct, rising by one per request from
     * INITIAL_ID.
     */
    private static final AtomicLong idProducer = new AtomicLong(INITIAL_ID);
    /**
     * Listener of the latest request, or null once it has been unregistered or cleared through
     * Companion.reset.
     */
    private static ActivityResultMessageListener currentListener;

    private final ActivityResultHostObjectFactory resultHostObjectFactory;
    private final MessageBus messageBus;
    private final IntentLauncher intentLauncher;

    @Inject
    public StartActivityCallbackSupport(
            final CallbackHandler callbackHandler,
            final ActivityResultHostObjectFactory resultHostObjectFactory,
            final MessageBus messageBus,
            final IntentLauncher intentLauncher) {
        super(callbackHandler, resultHostObjectFactory);
        this.resultHostObjectFactory = resultHostObjectFactory;
        this.messageBus = messageBus;
        this.intentLauncher = intentLauncher;
    }

    private long getId(final Message2 message) {
        return message.getExtras().getLong("ACTIVITY_FOR_RESULT_ID");
    }

    private int getErrorCode(final Message2 message) {
        return message.getExtras().getInt("ACTIVITY_FOR_RESULT_ERROR_CODE");
    }

    /**
     * Returns null when the extra is missing or is not an IntentWrapper, so error replies may
     * carry no intent.
     */
    private IntentWrapper getIntent(final Message2 message) {
        final Object obj = message.getExtras().get("ACTIVITY_FOR_RESULT_INTENT");
        return obj instanceof IntentWrapper ? (IntentWrapper) obj : null;
    }

    /**
     * Subscribes to the return-result topic and records the listener as current; startActivity
     * calls this before launching so no reply is missed.
     */
    private synchronized void registerListener(final ActivityResultMessageListener listener) {
        LOGGER.debug("Registering listener for activity {}", listener.getId());
        messageBus.registerListener("net.quaritor.mobicontrol.RETURN_RESULT_FROM_ACTIVITY", listener);
        currentListener = listener;
    }

    /**
     * Removes the listener only when its id matches the current one, so a late cleanup for an old
     * request leaves a newer listener in place: with current id 3252, a call for 3251 does
     * nothing.
     */
    private synchronized void unregisterListener(final long id) {
        final ActivityResultMessageListener oldListener = currentListener;
        if (oldListener != null) {
            if (oldListener.getId() == id) {
                LOGGER.debug("Unregistering listener for activity {}", id);
                messageBus.unregisterListener("net.quaritor.mobicontrol.RETURN_RESULT_FROM_ACTIVITY", oldListener);
                currentListener = null;
            }
        }
    }

    public final void startActivity(final IntentClassHostObject intent,
                                    final FunctionWrapper callbackFunction,
                                    final double timeout) {
        // A pending request is superseded first: its callback gets code 3 and its listener
        // unregisters itself.
        final ActivityResultMessageListener previousListener = currentListener;
        if (previousListener != null) {
            previousListener.cancel();
        }
        // The timeout is truncated to whole milliseconds; zero, negative or NaN (which casts to 0)
        // becomes Long.MAX_VALUE. For example, 1500.9 gives 1500, and -1 gives Long.MAX_VALUE.
        final long timeoutInMs = (long) timeout > 0 ? (long) timeout : Long.MAX_VALUE;
        final long requestId = idProducer.getAndIncrement();
        final IntentWrapper intentWrapper = intent.getIntentWrapper();
        // The action given to registerCallback drops this request's listener, and cancels the
        // launched activity only if no newer id was issued. For request 3251 the counter reads
        // 3252, so it cancels; once 3252 has been handed out, the counter reads 3253 and the newer
        // activity is left alone.
        final JavaScriptCallback callback = registerCallback(intentWrapper, callbackFunction, timeoutInMs, () -> {
            unregisterListener(requestId);
            if (requestId == idProducer.get() - 1) {
                intentLauncher.cancelLastActivityForResult();
            }
        });
        registerListener(new ActivityResultMessageListener(requestId, callback, intentWrapper));

        intentLauncher.startActivityForResult(requestId, intentWrapper);
    }

    /**
     * Bus receiver bound to one request id, its callback and the launching intent, whose
     * description goes into error messages.
     */
    public final class ActivityResultMessageListener implements MessageReceiver {
        private final long id;
        private final JavaScriptCallback callback;
        private final IntentWrapper request;

        public ActivityResultMessageListener(final long id,
                                             final JavaScriptCallback callback,
                                             final IntentWrapper request) {
            this.id = id;
            this.callback = callback;
            this.request = request;
        }

        public final long getId() {
            return id;
        }

        /**
         * Reports this request as superseded through the same path as a real result.
         */
        public final void cancel() {
            // 3: canceled by a new request
            scheduleCallback(null, 3);
        }

        @Override
        public void receive(final Message2 message) {
            //drop if not the same request as expected
            if (StartActivityCallbackSupport.this.getId(message) != id) {
                return;
            }
            final IntentWrapper result = getIntent(message);
            final int errorCode = getErrorCode(message);
            scheduleCallback(result, errorCode);
        }

        /**
         * Maps the code to a result object, schedules the JavaScript callback with it, then
         * unregisters this listener if it is still current; unlisted codes become an UNKNOWN
         * error.
         */
        private void scheduleCallback(final IntentWrapper result, final int errorCode) {

            final ActivityResultHostObject finalResult;
            // 0: success, 1: canceled, 2: no matching activity, 3: canceled by a new request
            switch (errorCode) {
                case 0:
                    finalResult = resultHostObjectFactory.createSuccessResult(result, request);
                    break;
                case 1:
                    finalResult = createErrorResult(IntentStatusCode.ACTIVITY_CANCELED, "Activity result was canceled for intent " + request.getDescription());
                    break;
                case 2:
                    finalResult = createErrorResult(IntentStatusCode.COMPONENT_NOT_FOUND, "Cannot find an activity to run the intent " + request.getDescription());
                    break;
                case 3:
                    finalResult = createErrorResult(IntentStatusCode.NEW_ACTIVITY_STARTED, "Activity result was canceled by a new request; canceled intent: " + request.getDescription());
                    break;
                default:
                    finalResult = createErrorResult(IntentStatusCode.UNKNOWN, "Cannot run the intent " + request.getDescription());
            }
            scheduleRegisteredCallback(callback, finalResult);
            unregisterListener(id);
        }

        /**
         * Error results carry the callback's call site, and the lambda builds an
         * IntentErrorHostObject from the parts the factory supplies.
         */
        private ActivityResultHostObject createErrorResult(final IntentStatusCode statusCode, final String message) {
            return resultHostObjectFactory.createErrorResult(request, statusCode, message, callback.getCallSite(),
                    (st, msg, src, line, stack) -> new IntentErrorHostObject(st, msg, src, line, stack)
            );
        }
    }


    public static final class Companion {
        /**
         * Clears the static current listener without unregistering it from the message bus.
         */
        public final void reset() {
            currentListener = null;
        }

        private Companion() {
        }
    }

}
