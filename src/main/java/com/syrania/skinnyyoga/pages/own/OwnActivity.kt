/*
 * Shows the user's own programs: onCreate inflates the layout, installs the toolbar with no title
 * or up arrow, and puts a program list fragment into the body container. initContent wires the
 * exit button to finish and the create button to launch program creation for a result. initContent
 * reads binding, so it relies on onCreate having assigned it first.
 */
package com.syrania.skinnyyoga.pages.own

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.base.BaseAdActivity
import app.ui.binding.OwnBinding
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.pages.create.CreateProgramActivity
import com.melraro.and.mvp.MvpContract
import program.list.ProgramListFragment

class OwnActivity: BaseAdActivity() {

  private var presenter: MvpContract.Presenter? = null
  private lateinit var binding: OwnBinding

  companion object {
    fun createIntent(context: Context) = Intent(context, OwnActivity::class.java)
  }

  private fun closeScreen(view: View) { finish() }
  private fun openCreateProgram(view: View) {
    // request code 10
    startActivityForResult(CreateProgramActivity.createIntent(applicationContext, null), 10)
  }

  override fun getPresenter(): MvpContract.Presenter? = presenter

  override fun initContent() {
    binding.appbarExit.setOnClickListener(this::closeScreen)
    binding.btnCreate.setOnClickListener(this::openCreateProgram)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The binding must be inflated and set as content before setSupportActionBar, which needs
    // binding.toolbar.
    binding = OwnBinding.inflate(layoutInflater).apply { setContentView(root) }
    setSupportActionBar(binding.toolbar)
    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(false)
      it.setDisplayShowTitleEnabled(false)
    }
    setContentFragment(R.id.body, { ProgramListFragment.newInstance() })
  }

}
