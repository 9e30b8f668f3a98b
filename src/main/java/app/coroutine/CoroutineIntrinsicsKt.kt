/*
 * Builds a startable continuation for a suspend function, with or without a receiver, without
 * applying any dispatcher interception. Compiled suspend lambdas create it themselves; any other
 * suspend function is wrapped in a small state machine whose first resume calls the function and
 * whose second resume passes its result on. The wrapper picks a restricted or a full continuation
 * base from the completion's context. intercepted() later wraps a continuation with its context's
 * interceptor only when it is a ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Returns a continuation that starts this function when resumed with Unit; completion receives the
 * function's final value or exception.
 */
internal fun <T> (suspend () -> T).createCoroutineUnintercepted(
    completion: Continuation<T>
): Continuation<Unit> {
    // Lets a registered debug probe replace the completion; every later step uses the probed one.
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas can create their coroutine directly
    return if (this is BaseContinuationImpl) create(probeCompletion) else {
        val context = probeCompletion.context
        // A completion without context only needs a restricted continuation
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                // 0 means not started, 1 means the function was called and may have suspended, 2
                // means finished; any further resume throws.
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        // First resume calls the function with this wrapper as its continuation;
                        // if it returns COROUTINE_SUSPENDED the base class waits, otherwise the
                        // value goes straight to completion.
                        0 -> {
                            label = 1
                            // Rethrows a failure passed to the first resume, so the function is
                            // never called after a failed start.
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this as Continuation<T>)
                        }
                        // Second resume carries the function's own result after it had suspended;
                        // returning it, or throwing its failure, completes the coroutine.
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                /**
                 * Same three states as the restricted variant; this base also keeps the context so
                 * intercepted() can find its interceptor.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
    }
}


/**
 * Only ContinuationImpl caches an intercepted wrapper; any other continuation, including the
 * restricted one, comes back unchanged.
 */
internal fun <T> Continuation<T>.intercepted(): Continuation<T> =
    ((this as? ContinuationImpl)?.intercepted() ?: this) as Continuation<T>

/**
 * Receiver variant: same states, but the receiver is captured and passed as the first argument on
 * the first resume.
 */
internal fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas can create their coroutine directly
    return if (this is BaseContinuationImpl) create(receiver, probeCompletion) else {
        val context = probeCompletion.context
        // A completion without context only needs a restricted continuation
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
    }
}
