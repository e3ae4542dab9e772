/*
 * Holds an app id, script type and reference id as one value, with equality and hashing over all
 * three fields.
 */
package app.catalog

data class AfwAppCatalogScriptStatus(var appId: String, var scriptType: ScriptType, var referenceId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Null or any object of another runtime class is unequal.
        if (javaClass != other?.javaClass) return false

        other as AfwAppCatalogScriptStatus

        if (appId != other.appId) return false
        if (scriptType != other.scriptType) return false
        if (referenceId != other.referenceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appId.hashCode()
        // Folding with 31 makes field order matter to the hash.
        result = 31 * result + scriptType.hashCode()
        result = 31 * result + referenceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "AfwAppCatalogScriptStatusDescriptor(appId='$appId', scriptType=$scriptType, referenceId='$referenceId')"
    }
}
