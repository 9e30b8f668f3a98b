/*
 * On initialize, reads the notice node of the Firebase Realtime Database once, limited to entries
 * whose published field is true. From those it keeps notices that are start-up popups and not
 * tests. It passes the one with the highest id to the view, if the view is not null. A cancelled
 * read is only logged.
 */
package app.home

import app.base.BasePresenter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import com.syrania.skinnyyoga.model.Notice

/**
 * Looks up the published start-up notice once and hands the newest one to the home screen.
 */
class HomePresenter(view: HomeView, exceptionHandler: BaseExceptionHandler) :
    BasePresenter<HomeView>(view, exceptionHandler) {

    override fun initialize() {
        super.initialize()
        FirebaseDatabase.getInstance().reference.child(Notice.CHILD_NAME)
            .orderByChild(Notice.KEY_PUBLISHED).equalTo(true)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // Children that do not map to a Notice are dropped. startPopup is compared with
                // true, so a missing value counts as false.
                override fun onDataChange(snap: DataSnapshot) {
                    // Test notices are left out, as on My page.
                    snap.children.mapNotNull { it.getValue(Notice::class.java) }
                        .filter { it.startPopup == true && !it.test }
                        .maxByOrNull { it.id }
                        ?.let { view?.showStartNotice(it) }
                }

                override fun onCancelled(error: DatabaseError) {
                    HLog.e("skinny-", klass, error.toException())
                }
            })
    }
}
