package com.melraro.and.error

/**
 * An error with its sector and code; debugMessage is for logs, not for users.
 */
class BaseException @JvmOverloads constructor(
    val sector: BaseError.Sector,
    val code: BaseError.Code,
    message: String?,
    val debugMessage: String?,
    cause: Throwable? = null
) : Exception(message, cause)
