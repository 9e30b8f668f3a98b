/*
 * Screen contract the presenter uses for alerts, the hosting activity and the wait indicator.
 */
package app.subs

import android.app.Activity
import app.base.BillingErrorView

interface SubsView : BillingErrorView {
  override fun alertError(messageResId: Int)
  override fun alertError(message: String)
  val activity: Activity
  fun setWaitScreen(waitScreen: Boolean)
}
