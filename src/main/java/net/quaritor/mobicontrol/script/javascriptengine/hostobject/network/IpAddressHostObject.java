/*
 * Wraps one IpAddressInfo as a read-only JavaScript IpAddress object. Each getter forwards to the
 * wrapped info at the moment it is read. Equality and hashing are delegated to that info too, so
 * two wrappers around equal infos behave as one value.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.network;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import app.netinfo.IpAddressInfo;

public class IpAddressHostObject extends BaseClassHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "IpAddress";
    private final IpAddressInfo networkIpAddressInfo;

    // Instances are created by NetworkClassHostObjectFactory, not from JavaScript.
    public IpAddressHostObject(IpAddressInfo networkIpAddressInfo) {
        super(JAVASCRIPT_CLASS_NAME);
        this.networkIpAddressInfo = networkIpAddressInfo;
    }

    // This constructor must never be called from the JavaScript.
    @JavaScriptConstructor(hidden = true)
    public IpAddressHostObject() {
        super(JAVASCRIPT_CLASS_NAME);
        throw new IllegalStateException("This hidden constructor should never be called");
    }

    @Override
    public boolean equals(Object other) {
        // Requires exactly the same class, so a subclass instance is never equal to this one even
        // with equal info; after that check the cast cannot fail.
        return  other != null && other.getClass() == this.getClass()
            && networkIpAddressInfo.equals(((IpAddressHostObject)other).networkIpAddressInfo);
    }

    @JavaScriptGetter("hostAddress")
    public String getHostAddress() {
        return networkIpAddressInfo.getHostAddress();
    }

    @JavaScriptGetter("hostName")
    public String getHostName() {
        return networkIpAddressInfo.getHostName();
    }

    @Override
    public int hashCode() {
        // Matches equals: both rely only on the wrapped info, so equal objects always hash alike.
        return networkIpAddressInfo.hashCode();
    }

    @JavaScriptGetter("isIpv4")
    public boolean isIpv4() {
        return networkIpAddressInfo.isIpv4();
    }

    @JavaScriptGetter("isIpv6")
    public boolean isIpv6() {
        return networkIpAddressInfo.isIpv6();
    }

    @JavaScriptGetter("isLinkLocalAddress")
    public boolean isLinkLocalAddress() {
        // Script sees isLinkLocalAddress while the info method is named isLinkLocal.
        return networkIpAddressInfo.isLinkLocal();
    }

    @JavaScriptGetter("isLoopback")
    public boolean isLoopback() {
        return networkIpAddressInfo.isLoopback();
    }
}
