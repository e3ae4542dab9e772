/*
 * Exposes a user to the JavaScript engine under the class name User, with one read-only "name"
 * property. Two objects are equal when their usernames match, null included.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.sharedDevice

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter

/**
 * Host object for the User class in javascript.
 */
class SharedDeviceUserHostObject : BaseClassHostObject {

    /**
     * Read from scripts as "name"; it is null when the object comes from the no-argument
     * constructor.
     */
    @get:JavaScriptGetter("name")
    val username: String?

    @JavaScriptConstructor(hidden = true)
    constructor() : super(JAVASCRIPT_CLASS_NAME) {
        username = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SharedDeviceUserHostObject

        // Equality depends only on username, so two users with the same name, or two that both
        // have none, compare equal.
        return username == other.username
    }

    /**
     * Agrees with equals: a null username hashes to 0, like every other nameless user.
     */
    override fun hashCode() = username?.hashCode() ?: 0

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "User"
    }

    constructor(username: String?) : super(JAVASCRIPT_CLASS_NAME) {
        this.username = username
    }
}
