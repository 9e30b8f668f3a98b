/*
 * Adds a disposable to a CompositeDisposable so it is disposed when the bag is cleared, both as an
 * extension and as a plain function.
 */
package app.component

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(bag: CompositeDisposable) {
    bag.add(this)
}

/**
 * Without JvmName this would clash with the extension, which also compiles to a static
 * addTo(Disposable, CompositeDisposable).
 */
@JvmName("addToBag")
fun addTo(disposable: Disposable, bag: CompositeDisposable) = disposable.addTo(bag)
