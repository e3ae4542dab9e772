/*
 * Gives scripts a ZipFile class, a FileHostObject for a path, whose unzip and zip calls hand the
 * work to a ZipFileCallbackSupport. The callback support and the ZipArchive for the path are both
 * fetched from the prototype on each access. The prototype must therefore be a
 * ZipFilePrototypeHostObject, or the cast throws. Before zipping, the script array is turned into
 * a typed array, and element failures become script errors.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.io

import jscallback.FunctionWrapper
import zip.ZipArchive
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject

class ZipFileHostObject
/**
 * Scripts must pass the path; the constructor and both functions require only their first
 * argument, leaving callback and timeout optional.
 */
@JavaScriptConstructor(minimumArguments = 1)
constructor(pathName: String)
    : FileHostObject(JAVASCRIPT_CLASS_NAME, pathName) {

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "ZipFile"
    }

    /**
     * Returns the [ZipFileCallbackSupport] held by the [ZipFilePrototypeHostObject] prototype.
     */
    private val zipFileCallbackSupport: ZipFileCallbackSupport
        get() {
            val zipFilePrototypeHostObject = prototype as ZipFilePrototypeHostObject
            return zipFilePrototypeHostObject.zipFileCallbackSupport
        }

    /**
     * Returns the [ZipArchive] wrapper for this file's path, created by the prototype's factory.
     */
    private val zipFileWrapper: ZipArchive
        get() {
            val zipFilePrototypeHostObject = prototype as ZipFilePrototypeHostObject
            // The factory is asked again on every access, keyed by this object's pathName.
            return zipFilePrototypeHostObject.zipFileWrapperFactory.get(pathName)
        }

    @JavaScriptFunction(minimumArguments = 1)
    fun unzip(destination: FileHostObject, callback: FunctionWrapper?, timeout: Double?) {
        zipFileCallbackSupport.unzip(this, zipFileWrapper, destination, callback, timeout)
    }

    /**
     * Zip a list of FileHostObject instances.
     *
     * @param files An array of FileHostObject instances to zip.
     */
    @JavaScriptFunction(minimumArguments = 1)
    fun zip(files: NativeArrayHostObject<FileHostObject>, callback: FunctionWrapper?, timeout: Double?) {
        val fileArray = try {
            // The cast fails on any element that is not a FileHostObject, and the catch reports
            // that failure to the script as a JavaScript error through the array.
            files.map { it as FileHostObject }.toTypedArray()
        } catch (exception: Exception) {
            throw files.convertExceptionToJsError(exception, this)
        }

        zipFileCallbackSupport.zip(this, zipFileWrapper, fileArray, callback, timeout)
    }
}
