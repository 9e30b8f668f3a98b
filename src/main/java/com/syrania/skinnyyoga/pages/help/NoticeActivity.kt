/*
 * Screen that shows NoticeFragment in R.id.body under a toolbar titled with the notice help
 * string. It has no presenter of its own, and its exit button finishes the activity.
 */
package com.syrania.skinnyyoga.pages.help

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.BaseAdActivity
import com.syrania.skinnyyoga.R
import com.melraro.and.mvp.MvpContract
import notice.NoticeFragment

class NoticeActivity : BaseAdActivity() {

    /**
     * Returns no presenter, so the base class has none to drive.
     */
    override fun getPresenter(): MvpContract.Presenter? = null

    private fun onExitClicked(view: View) {
        safeFinish()
    }

    override fun initContent() {
        findViewById<View>(R.id.appbar_exit)?.setOnClickListener { v -> onExitClicked(v) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The title is set after setContentView, since the view doesn't exist before that.
        findViewById<TextView>(R.id.appbar_title).setText(R.string.notice_help)
        setContentFragment(R.id.body) {
            NoticeFragment()
        }
    }
}
