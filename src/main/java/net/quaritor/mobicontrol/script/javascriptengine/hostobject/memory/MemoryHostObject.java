package net.quaritor.mobicontrol.script.javascriptengine.hostobject.memory;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;

import app.agent2.InstanceProvider;

public class MemoryHostObject extends BaseInjectableHostObject {
    public static final String JAVASCRIPT_CLASS_NAME = "memory";
    private final InstanceProvider memoryInfoFactory;

    /**
     * @param hostObjects host objects
     * @param memoryInfoFactory provider of the memory information
     */
    @Inject
    public MemoryHostObject(@HostObjects final Map<String, Provider<BaseInjectableHostObject>> hostObjects, final InstanceProvider memoryInfoFactory) {
        super(JAVASCRIPT_CLASS_NAME, hostObjects);
        this.memoryInfoFactory = memoryInfoFactory;
    }

    /**
     * Get available memory.
     *
     * @return available space, or null if it is negative
     */
    @JavaScriptGetter
    public Long getAvailableSpace() {
        // A negative value becomes null. Zero is still returned as 0.
        long availableSpace = memoryInfoFactory.get().getAvailableSpace();
        return availableSpace < 0 ? null : availableSpace;
    }

    /**
     * Get total memory.
     *
     * @return total space, or null if it is not positive
     */
    @JavaScriptGetter
    public Long getTotalSpace() {
        long totalSpace = memoryInfoFactory.get().getTotalSpace();
        // Zero or negative becomes null, unlike available space, where 0 is kept.
        return totalSpace > 0 ? totalSpace : null;
    }
}
