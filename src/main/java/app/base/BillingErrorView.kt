/*
 * Declares the two ways a view is told of a billing error.
 */
package app.base

import com.melraro.and.mvp.MvpContract

interface BillingErrorView: MvpContract.View {
    fun alertError(message: String)
    fun alertError(responseCode: Int)
}
