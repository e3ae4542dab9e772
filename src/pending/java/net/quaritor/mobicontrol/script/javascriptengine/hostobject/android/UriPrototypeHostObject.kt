/*
 * Serves as the prototype for script Uri objects and converts character sequences into
 * UriHostObject instances. The conversion reaches two scopes up, to a scope that must be an
 * AndroidHostObject. That scope then builds the Uri from the text's string form.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.android

import com.google.inject.Inject
import com.google.inject.Provider
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.CharSequenceToHostObjectConverter
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects

class UriPrototypeHostObject @Inject constructor(
        @HostObjects hostObjects: Map<String, Provider<BaseInjectableHostObject>>
) : BaseClassPrototypeHostObject<UriHostObject>(
        UriHostObject::class.java, JAVASCRIPT_CLASS_NAME, hostObjects), CharSequenceToHostObjectConverter {

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "Uri"
    }

    override fun convert(arg: CharSequence): UriHostObject {
        // The cast throws if the grandparent scope is not an AndroidHostObject.
        val androidHostObject = parentScope.parentScope as AndroidHostObject
        return androidHostObject.createUri(arg.toString())
    }
}
