package jscallback;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackResultHostObject;

public abstract class CallbackResultFactory<T extends CallbackResultHostObject, R> extends DynamicHostObjectFactory {

    /**
     * Subclasses pass each result they create through here so that initJavaScriptApi runs on it.
     */
    protected final void init(T result) {
        initJavaScriptApi(result);
    }

    public abstract T createTimedOutResult(R timedOutArgument);
}
