/*
 * Runs a one-shot location lookup for a script and delivers the outcome to the script's registered
 * callback. locate first registers the callback with a timeout, then runs the device checks in
 * errorMap. The first check that fails schedules an error result and stops the call. If all checks
 * pass, it asks the TimedLocationFactory for a listener and starts that listener's timeout. When
 * the listener fires, it schedules either a result built from the fix or a generic unknown error.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location

import com.google.inject.Inject
import jscallback.CallbackHandler
import jscallback.CallbackRegistrar
import jscallback.FunctionWrapper
import jscallback.JavaScriptCallback
import app.location.LocationEvent
import app.location.TimedLocationFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LocationCallbackSupport @Inject constructor(
    callbackHandler: CallbackHandler,
    private val locateResultHostObjectFactory: LocateResultHostObjectFactory,
    private val oneShotLbsProviderClientFactory: TimedLocationFactory
) : CallbackRegistrar<LocateResultHostObject, LocationHostObject>(callbackHandler, locateResultHostObjectFactory) {

    /**
     * mapOf keeps insertion order, so the checks run network, then location, then GPS. Each key is
     * a bound method reference, so it is evaluated again on every locate call.
     */
    private val errorMap: Map<() -> Boolean, ErrorData> = mapOf(
        oneShotLbsProviderClientFactory::isNetworkEnabled to
                ErrorData(NOT_SUPPORTED_MESSAGE, LocationStatusCode.NOT_SUPPORTED),
        oneShotLbsProviderClientFactory::isLocationEnabled to
                ErrorData(NO_PERMISSION_MESSAGE, LocationStatusCode.NO_PERMISSION),
        oneShotLbsProviderClientFactory::isGpsEnabled to
                ErrorData(LOCATION_SERVICES_OFF_MESSAGE, LocationStatusCode.LOCATION_SERVICES_OFF)
    )

    /**
     * Returns the ErrorData of the first check that returns false, or null if every check passes.
     * For example, if network is enabled and location is disabled, the result is NO_PERMISSION
     * even when GPS is also off.
     */
    private fun evaluateErrorConditions(): ErrorData? {
        return errorMap.entries.firstOrNull { (condition, _) ->
            !condition.invoke()
        }?.value
    }

    /**
     * With a null callback nothing is reported. The error result carries the callback id and is
     * built through the LocationErrorHostObject constructor reference.
     */
    private fun handleError(data: ErrorData, callback: JavaScriptCallback?) {
        callback?.let {
            scheduleRegisteredCallback(
                it,
                locateResultHostObjectFactory.createErrorResult(
                    data.statusCode, data.message, it.id, ::LocationErrorHostObject
                )
            )
        }
    }

    fun locate(locationHostObject: LocationHostObject, function: FunctionWrapper?, timeout: Double) {
        // toLong truncates toward zero, and NaN becomes 0. So a timeout of 0.5, 0, -3 or NaN all
        // fall back to DEFAULT_TIMEOUT (120000).
        val initTimeout = timeout.toLong()
        val overallTimeout = if (initTimeout <= 0) DEFAULT_TIMEOUT else initTimeout
        // Registration happens before the checks so that a failed check can still be reported
        // through the callback. A null function gives a null callback, and then no outcome is
        // reported.
        val callback = function?.let { registerCallback(locationHostObject, it, overallTimeout, null) }
        //Error Handling
        evaluateErrorConditions()?.let { errorData ->
            handleError(errorData, callback)
            // This return exits locate itself, because let is inlined, so no listener is created
            // after an error.
            return
        }

        // A null event and an event without a location are treated the same way, as a failure. The
        // listener's timeout uses the same overallTimeout that the callback was registered with.
        oneShotLbsProviderClientFactory.createListener {
                event: LocationEvent? ->
            val fix = event?.location

            if (fix != null) {
                LOGGER.debug("1) LATITUDE {} LONGITUDE {}", fix.latitude2, fix.longitude2)
                LOGGER.debug("LBS update - got location update from provider: {}", fix.provider3)
                val result = locateResultHostObjectFactory.createCallbackResult(fix)
                callback?.let { scheduleRegisteredCallback(it, result) }
            } else {
                LOGGER.error("******* LocationCallbackSupport: No location information *******")
                // The default ErrorData gives UNKNOWN_MESSAGE with LocationStatusCode.UNKNOWN.
                handleError(ErrorData(), callback)
            }
        }.startTimeout(overallTimeout)
    }

    /**
     * The defaults give the generic failure used when no location arrives.
     */
    private data class ErrorData(
        val message: String = UNKNOWN_MESSAGE,
        val statusCode: LocationStatusCode = LocationStatusCode.UNKNOWN
    )

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(LocationCallbackSupport::class.java)

        /**
         * Used whenever the script's timeout truncates to zero or below.
         */
        const val DEFAULT_TIMEOUT = 120000L
        const val LOCATION_SERVICES_OFF_MESSAGE = "Location services are turned off."
        const val NO_PERMISSION_MESSAGE = "The agent doesn't have location permissions."
        const val NOT_SUPPORTED_MESSAGE = "Location feature is not supported."
        const val UNKNOWN_MESSAGE = "An unexpected error occurred when locating the device."
    }
}
