/*
 * Adapts a TokenManager into the label, stop and sync calls the COPE fragment needs.
 */
package cope

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import token.TokenManager

class ProvisioningViewModel(private val processor: TokenManager) : ViewModel() {
    /**
     * Each read calls generateToken again, and the value is not cached.
     */
    val deviceLabel: String
        get() = processor.generateToken()

    fun completeProvisioning() {
        processor.stopFlow()
    }

    fun markAsCopeDevice() = viewModelScope.launch {
        processor.syncRepository()
    }
}
