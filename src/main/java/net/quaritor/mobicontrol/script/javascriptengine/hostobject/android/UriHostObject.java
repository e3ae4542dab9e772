package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android;

import android.net.Uri;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;

/**
 * Script Uri object: the parsed URI it was made from.
 */
public class UriHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "Uri";

    public final Uri uriWrapper;

    @JavaScriptConstructor(minimumArguments = 1)
    public UriHostObject(final String uri) {
        super(JAVASCRIPT_CLASS_NAME);
        this.uriWrapper = Uri.parse(uri);
    }

    @Override
    public Object getDefaultValue(final Class<?> typeHint) {
        return uriWrapper.toString();
    }
}
