/*
 * Subscription screen whose list comes from SubsPresenter. The adapter is taken lazily from the
 * presenter, so the first use of getAdapter also creates the presenter. onCreate inflates the
 * binding and sets the toolbar, then initContent sets the title, exit action, list and store
 * button. The presenter drives the wait overlay through setWaitScreen and reaches this Activity
 * through the activity property.
 */
package com.syrania.skinnyyoga.pages.subs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseAdActivity
import app.subs.SubsAdapter
import app.subs.SubsPresenter
import app.subs.SubsView
import app.ui.binding.SubsActivityBinding
import com.syrania.skinnyyoga.R
import com.melraro.and.utils.setVisible

class SubsActivity: BaseAdActivity(), SubsView {

  private val presenterLazy = lazy { SubsPresenter(application, this, exceptionHandler) }
  private val adapterLazy = lazy { getPresenter().adapter }
  private lateinit var binding: SubsActivityBinding

  private fun closeScreen(view: View) { finish() }
  private fun openSubscriptions(view: View) {
    // Opens the store's subscription management page for this app's package in whatever app
    // handles the view intent.
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=com.syrania.skinnyyoga")))
  }

  override val activity: Activity get() = this
  override fun getPresenter(): SubsPresenter = presenterLazy.value
  private fun getAdapter(): SubsAdapter? = adapterLazy.value

  override fun initContent() {
    findViewById<TextView>(R.id.appbar_title).setText(R.string.page_subs)
    findViewById<View>(R.id.appbar_exit)?.setOnClickListener(this::closeScreen)

    // The wait overlay starts hidden until setWaitScreen(true) is called.
    binding.screenWait.visibility = View.GONE
    binding.subsRecycler.layoutManager = LinearLayoutManager(this)
    getAdapter()?.itemDecoration?.let { binding.subsRecycler.addItemDecoration(it) }
    binding.subsRecycler.adapter = getAdapter()

    binding.subsOnPlay.setOnClickListener(this::openSubscriptions)
  }


  override fun setWaitScreen(enabled: Boolean) { binding.screenWait.setVisible(enabled) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = SubsActivityBinding.inflate(layoutInflater).apply { setContentView(root) }
    setSupportActionBar(binding.toolbar)
  }

}
