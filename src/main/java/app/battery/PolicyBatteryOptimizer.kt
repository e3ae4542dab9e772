/*
 * Turns battery optimization on or off for a package by delegating to the injected policy, and
 * reads the current state from the system PowerManager. Whitelisting here means exempting a
 * package from optimization, so removeFromWhitelist enables optimization and addToWhitelist
 * disables it. Neither change method throws: a false policy result or an AuthenticationFailure is
 * only logged, so callers must use isWhitelisted to learn the outcome.
 */
package app.battery

import android.content.Context
import android.os.PowerManager
import app.policy.BatteryOptimizationPolicy
import com.google.inject.Inject
import error.wrapper.AuthenticationFailure
import org.slf4j.LoggerFactory

class PolicyBatteryOptimizer @Inject constructor(
    private val context: Context,
    private val policy: BatteryOptimizationPolicy
): BatteryOptimizationController {

    companion object {
        private val log = LoggerFactory.getLogger(PolicyBatteryOptimizer::class.java)
    }
    /*
     * Battery optimization Inclusion
     */
    override fun removeFromWhitelist(packageName: String) {
        try{
            // The boolean from the policy decides only which message is logged; callers are not
            // told when it is false.
            if (policy.enable(packageName)) {
                log.info("Battery optimization enabled for {}", packageName)
            } else {
                log.info("Failed to enable battery optimization for {}", packageName)
            }
        } catch (e: AuthenticationFailure) {
            log.error("Failed to enable battery optimization", e)
        }
    }

    override fun isWhitelisted(packageName: String): Boolean {
        // The PowerManager is looked up again on every call rather than cached.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }
    /*
     * Battery optimization Exclusion
     */
    override fun addToWhitelist(packageName: String) {
        try{
            if (policy.disable(packageName)){
                log.info("Battery optimization disabled for {}", packageName)
            }else{
                log.info("Failed to disable battery optimization for {}", packageName)
            }
        } catch (e: AuthenticationFailure) {
            log.error("Failed to disable battery optimization", e)
        }

    }
}
