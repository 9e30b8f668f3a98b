/*
 * Supplies creation extras for a ViewModel owner and adds a reified shortcut for fetching a
 * ViewModel by its type.
 */
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

fun defaultCreationExtras(owner: ViewModelStoreOwner): CreationExtras = when {
    owner is HasDefaultViewModelProviderFactory -> owner.defaultViewModelCreationExtras
    else -> CreationExtras.Empty
}

inline fun <reified VM: ViewModel> ViewModelProvider.get(): VM {
    return get(VM::class.java)
}
