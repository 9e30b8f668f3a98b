/*
 * A one-method callback that receives a single value of type T.
 */
package com.melraro.and.base

interface TypedCallback<T> {
    fun call(value: T)
}
