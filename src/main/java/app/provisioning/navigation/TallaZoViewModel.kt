/*
 * Starts, retries, cancels and finishes an enrollment by passing each request to
 * TallaZoFlowProcessor inside coroutines on this view model's scope. Most calls go through
 * launchSingleCall, which keeps the latest job in pendingJob. finishEnrollmentAsync also cancels
 * that job, then returns its cleanup work as a Deferred. Progress is read from the processor's
 * status flow through observeEvents.
 */
package app.provisioning.navigation

import java.net.URL

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import app.enrollment3.TallaZoFlowProcessor

internal class TallaZoViewModel(
    private val enrollmentPresenter: TallaZoFlowProcessor
) : ViewModel() {

    /**
     * Each launch uses whatever scope is assigned at call time, so replacing it affects only later
     * calls.
     */
    @VisibleForTesting
    var scope = viewModelScope

    /**
     * Holds the last job from launchSingleCall and is never cleared, so cancelling a job that has
     * already finished does nothing.
     */
    @VisibleForTesting
    var pendingJob: Job? = null

    // Only one call runs at a time: the previous one is cancelled first
    private fun launchSingleCall(block: suspend () -> Unit) {
        // Cancellation is cooperative: the old block stops only at its next suspension point, so
        // it may briefly overlap the new one.
        pendingJob?.cancel()
        pendingJob = scope.launch {
            block()
        }
    }

    fun continueWithAuth(token: String) {
        launchSingleCall {
            enrollmentPresenter.continueEnrollmentWithAuthToken(token)
        }
    }

    fun continueWithTermsAndConditionsUrl(termsAndConditionsUrl: String) {
        launchSingleCall {
            enrollmentPresenter.continueEnrollmentWithTermsAndConditionsUrl(termsAndConditionsUrl)
        }
    }

    /**
     * Runs on the caller's thread and does not cancel pendingJob.
     */
    fun cancelEnrollment() {
        enrollmentPresenter.resetEnrollmentStatus()
    }

    fun finishEnrollmentAsync(): Deferred<Boolean> {
        // The returned Deferred is not stored, so a later launchSingleCall will not cancel the
        // cleanup.
        pendingJob?.cancel()
        return scope.async {
            enrollmentPresenter.cleanEnrollmentData()
        }
    }

    fun observeEvents() = enrollmentPresenter.getStatusFlow()

    fun retryEnrollmentWithCleanState() {
        launchSingleCall {
            enrollmentPresenter.retryEnrollmentWithCleanState()
        }
    }

    fun retryEnrollmentWithCurrentState() {
        launchSingleCall {
            enrollmentPresenter.retryEnrollmentWithCurrentState()
        }
    }

    fun startEnrollWithAddDeviceRulePin(url: URL, enrollmentPin: String) {
        launchSingleCall {
            enrollmentPresenter.startEnrollWithEnrollmentPin(url, enrollmentPin)
        }
    }

    fun startEnrollWithAddDeviceRuleId(url: URL, addDeviceRuleId: Int) {
        launchSingleCall {
            enrollmentPresenter.startEnrollWithAddDeviceRuleId(url, addDeviceRuleId)
        }
    }

    fun startEnrollWithAddDeviceRuleTag(url: URL, addDeviceRuleTag: String) {
        launchSingleCall {
            enrollmentPresenter.startEnrollWithAddDeviceRuleTag(url, addDeviceRuleTag)
        }
    }

    fun startEnrollWithConnectionConfiguration(connectionConfiguration: String) {
        launchSingleCall {
            enrollmentPresenter.startEnrollWithConnectionConfiguration(connectionConfiguration)
        }
    }

    fun startEnrollWithDefaultAddDeviceRuleTag(url: URL) {
        launchSingleCall {
            enrollmentPresenter.startEnrollWithDefaultRuleTag(url)
        }
    }
}
