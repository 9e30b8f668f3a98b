/*
 * Two enums that BaseException carries to tell errors apart.
 */
package com.melraro.and.error

/**
 * Where an error arose and what kind it is.
 */
object BaseError {

    enum class Sector { Internal, Network, Initialization }

    enum class Code { UnknownError, ConnectionError, SessionExpired }
}
