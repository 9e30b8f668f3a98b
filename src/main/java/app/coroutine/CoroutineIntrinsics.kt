/*
 * Exposes the standard library's internal suspension marker as a public value, read afresh on each
 * access.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.intrinsics.CoroutineSingletons

val COROUTINE_SUSPENDED: Any get() = CoroutineSingletons.COROUTINE_SUSPENDED
