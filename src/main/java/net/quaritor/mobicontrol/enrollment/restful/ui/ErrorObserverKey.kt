/*
 * Guice key type that looks up the injector's Throwable exception handler binding.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui

import com.google.inject.Key
import errorhandling.ExceptionHandler

internal class ErrorObserverKey : Key<ExceptionHandler<Throwable>>()
