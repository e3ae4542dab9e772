/*
 * Guice key type that fetches the exception handler bound for EnrollmentException values.
 */
package net.quaritor.mobicontrol.enrollment.restful.ui

import com.google.inject.Key
import app.auth2.EnrollmentException
import errorhandling.ExceptionHandler

internal class StatusObserverKey : Key<ExceptionHandler<EnrollmentException>>()
