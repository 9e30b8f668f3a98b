/*
 * Turns any Throwable into a BaseException, keeping the original message, its toString as debug
 * message, and the Throwable as cause.
 */
package com.melraro.and.error

/**
 * Handed by each screen to its presenters.
 */
class BaseExceptionHandler {

    companion object {
        /**
         * A BaseException as it is; any other error wrapped as an internal, unknown one.
         */
        @JvmStatic
        fun toCommonException(t: Throwable): Exception =
            t as? BaseException ?: BaseException(BaseError.Sector.Internal, BaseError.Code.UnknownError, t.message, t.toString(), t)
    }
}
