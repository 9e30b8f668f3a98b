package app.math

/**
 * double-precision representation of e
 */
@get:JvmName("getE")
val E: Double = 2.7182818284590452354

/**
 * double-precision representation of π
 */
@get:JvmName("getPI")
val PI: Double = 3.14159265358979323846
