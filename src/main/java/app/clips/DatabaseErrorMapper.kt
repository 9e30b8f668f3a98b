package app.clips

import com.google.firebase.database.DatabaseError
import com.melraro.and.error.BaseError
import com.melraro.and.error.BaseException

/**
 * Converts a Firebase Realtime Database error into a [BaseException].
 *
 * Maps the database error code to a [BaseError.Sector] and [BaseError.Code].
 *
 * The receiver is the database error. If null, an "unknown" internal error is returned.
 * @return A [BaseException] representing the equivalent internal error format.
 */
fun DatabaseError?.toBaseException(): BaseException {
    val dbError = this
    if (dbError == null) {
        return BaseException(
            BaseError.Sector.Internal,
            BaseError.Code.UnknownError,
            "DatabaseError is null",
            "Fb: DatabaseError is null"
        )
    }
    // Only the numeric code picks the sector and the code. The message is kept, and toException()
    // is attached as the cause. Any code not listed here, including zero, maps to
    // Internal/UnknownError.
    return when (dbError.code) {
        // codes reported as connection errors
        -24,
        -4 -> BaseException(
            BaseError.Sector.Network,
            BaseError.Code.ConnectionError,
            dbError.message,
            null,
            dbError.toException()
        )

        // codes reported as an expired session
        -7,
        -6 -> BaseException(
            BaseError.Sector.Internal,
            BaseError.Code.SessionExpired,
            dbError.message,
            null,
            dbError.toException()
        )

        else -> BaseException(
            BaseError.Sector.Internal,
            BaseError.Code.UnknownError,
            dbError.message,
            null,
            dbError.toException()
        )
    }
}
