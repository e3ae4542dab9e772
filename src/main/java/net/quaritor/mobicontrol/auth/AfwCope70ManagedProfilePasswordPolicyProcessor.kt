/*
 * Extends the AFW 7.0 managed-profile password policy processor. After each base step (apply, wipe
 * or profile re-apply), the active policy from PasswordPolicyManager is also sent over
 * DeviceOwnerServiceWrapper. Most constructor arguments pass straight to the superclass. Only the
 * policy manager and the service wrapper are kept as fields. In every override the base step runs
 * first, and the active policy is read only after it returns.
 */
package net.quaritor.mobicontrol.auth

import com.google.inject.Inject
import execution.Pipeline
import app.feature.FeatureException
import app.feature.PayloadDispatcher
import app.feature.PayloadExecutor
import agent.messaging.DeviceOwnerServiceWrapper
import net.quaritor.mobicontrol.admin.AdminContext
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager
import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.util2.ValueLookup

class AfwCope70ManagedProfilePasswordPolicyProcessor @Inject constructor(adminContext: AdminContext,
                                                                         private val passwordPolicyManager: PasswordPolicyManager,
                                                                         passwordPolicyStorage: BasePasswordPolicyStorage,
                                                                         pipeline: Pipeline,
                                                                         deviceAdministrationManager: DeviceAdministrationManager,
                                                                         reportingFeatureTaskExecutor: PayloadExecutor,
                                                                         activePasswordSufficiencyChecker: ActivePasswordSufficiencyChecker,
                                                                         profileActivePasswordSufficiencyChecker: ProfileActivePasswordSufficiencyChecker,
                                                                         profileManager: ProfilePasswordPolicyManager,
                                                                         private val copeManagedProfileDeviceServiceProxy: DeviceOwnerServiceWrapper,
                                                                         profileStorage: ProfilePasswordPolicyStorage,
                                                                         selfPurgingTaskHelper: PayloadDispatcher,
                                                                         deviceStorageProvider: ValueLookup,
                                                                         sharedDevicePasswordPolicyProcessor: SharedDevicePasswordPolicyProcessor,
                                                                         lockdownAuthPasswordPolicyProcessor: LockdownAuthPasswordPolicyProcessor) :
    Afw70ManagedProfilePasswordPolicyProcessor(adminContext, passwordPolicyManager, passwordPolicyStorage, pipeline, deviceAdministrationManager,
        reportingFeatureTaskExecutor, activePasswordSufficiencyChecker, profileActivePasswordSufficiencyChecker, profileManager,
        profileStorage, selfPurgingTaskHelper, deviceStorageProvider, sharedDevicePasswordPolicyProcessor, lockdownAuthPasswordPolicyProcessor) {

    // Wraps the policy in a PasswordPolicyParcelable before handing it to the service wrapper.
    private fun sendPolicyToManagedDevice(policy: MdmPasswordPolicy) {
        LOGGER.debug("Password Policy Array being sent to Do agent")
        val policyParcelable = PasswordPolicyParcelable(policy)
        copeManagedProfileDeviceServiceProxy.setPasswordPolicy(policyParcelable)
    }

    @Throws(FeatureException::class)
    override fun doApplyInternal() {
        LOGGER.debug("begin")
        // If the base apply throws, nothing is sent to the device-owner side.
        super.doApplyInternal()
        try {
            // The cast expects an MdmPasswordPolicy. A policy of another type raises
            // ClassCastException, which this catch does not convert.
            val policy = passwordPolicyManager.activePolicy
            sendPolicyToManagedDevice(policy as MdmPasswordPolicy)
        } catch (e: PasswordPolicyException) {
            // A PasswordPolicyException from reading or sending is rethrown as a FeatureException
            // tagged "auth".
            throw FeatureException("auth", e)
        }
        LOGGER.debug("end")
    }

    @Throws(FeatureException::class)
    override fun doWipe() {
        LOGGER.debug("begin")
        // As in apply, the base wipe runs first, and then the policy that is active after it is
        // sent.
        super.doWipe()
        try {
            val policy = passwordPolicyManager.activePolicy
            sendPolicyToManagedDevice(policy as MdmPasswordPolicy)
        } catch (e: PasswordPolicyException) {
            throw FeatureException("auth", e)
        }
        LOGGER.debug("end")
    }

    @Throws(PasswordPolicyException::class)
    override fun reApplyProfilePolicyIfNeeded() {
        // Unlike apply and wipe, a PasswordPolicyException here is not wrapped and reaches the
        // caller as declared.
        super.reApplyProfilePolicyIfNeeded()
        val policy = passwordPolicyManager.activePolicy
        sendPolicyToManagedDevice(policy as MdmPasswordPolicy)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(AfwCope70ManagedProfilePasswordPolicyProcessor::class.java)
    }
}
