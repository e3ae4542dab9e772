/*
 * Returns the ViewModel stored under a key, creating and storing one through the factory when none
 * of the requested class is there. Lookup and creation happen under one lock, so concurrent
 * callers using the same key get the same instance. A reused instance is passed to onRequery when
 * the factory supports it. A new one is built with the default extras plus its key.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass
import viewmodel.e_2
import x3.f_2
import x3.h_2

class ViewModelResolver(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val defaultExtras: CreationExtras,
) {
    private val lock = f_2()

    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = h_2.a.c(modelClass)
    ): T = synchronized(lock) {
        val viewModel = store[key]
        // isInstance is false for null, so a missing entry also leads to creation, and an entry of
        // another class under the same key is replaced by put.
        if (modelClass.isInstance(viewModel)) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                factory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        val newExtras = MutableCreationExtras(defaultExtras).apply {
            set(ViewModelProvider.VIEW_MODEL_KEY, key)
        }

        val newModel = e_2.a(factory, modelClass, newExtras)
        store.put(key, newModel)
        newModel
    }
}
