package com.melraro.and.base

/**
 * Carries a value that may be null through streams that cannot emit null.
 */
class Optional<T>(val value: T?)
