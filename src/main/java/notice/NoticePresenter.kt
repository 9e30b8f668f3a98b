/*
 * Loads published notices from Firebase Realtime Database once and feeds them to an expandable
 * list adapter. The result drops test notices, is sorted by id from highest to lowest, and is
 * handed to the adapter together with a read marker. The adapter shows each notice as a group row
 * with its title and time. Each group has one child that renders the message HTML in a WebView. A
 * group whose id is above the marker shows a new icon. The marker lives on the adapter, and the
 * fragment also changes it.
 */
package notice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import app.base.BasePresenter
import com.syrania.skinnyyoga.R
import com.syrania.skinnyyoga.model.Notice
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melraro.and.error.BaseExceptionHandler
import com.melraro.and.utils.HLog
import com.melraro.and.utils.setVisible

class NoticePresenter(
        context: Context,
        view: NoticeView,
        exceptionHandler: BaseExceptionHandler) : BasePresenter<NoticeView>(view, exceptionHandler) {


    val adapter = NoticeAdapter(context)

    override fun initialize() {
        super.initialize()
        // Read before the query starts, so the callback uses this captured value.
        val maxId = preference.readNoticeId
        // The 20 highest keys, the newest, are read. The limit applies on the server before test
        // notices are dropped, so fewer than 20 may be shown.
        FirebaseDatabase.getInstance().reference.child("notices").orderByChild("published").equalTo(true).limitToLast(20).addListenerForSingleValueEvent(object : ValueEventListener {
            // A failed or cancelled query is only logged, and the adapter keeps whatever it held.
            override fun onCancelled(e: DatabaseError) {
                HLog.e("skinny-", klass, e.toException())
            }

            override fun onDataChange(snap: DataSnapshot) {
                // Children with a null value are dropped.
                val children = snap.children.mapNotNull { it.getValue(Notice::class.java) }
                val notices = children.filter { !it.test }.sortedWith(IdDescComparator()).toList()
                adapter.apply {
                    // Without a stored read id, the newest notice counts as read
                    this.maxId = maxId.takeIf { it > 0 } ?: notices.firstOrNull()?.id ?: -1
                    this.setItems(notices)
                }
            }

        })
    }

    class NoticeAdapter(context: Context) : BaseExpandableListAdapter() {

        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val items = ArrayList<Notice>()
        private val webViewClient = NoticeWebViewClient()
        /**
         * Read marker: any group whose notice id is higher shows the new icon.
         */
        var maxId = -1

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

        /**
         * Ids come straight from notice ids, so they stay stable across reloads as long as each
         * notice id is unique.
         */
        override fun hasStableIds(): Boolean = true

        /**
         * Each notice has exactly one child, which is its message body.
         */
        override fun getChildrenCount(groupPosition: Int): Int = 1

        /**
         * For example, notice 12 has group id 12 and child id 13.
         */
        override fun getChildId(groupPosition: Int, childPosition: Int): Long = items[groupPosition].id.toLong() + 1

        override fun getChild(groupPosition: Int, childPosition: Int): Notice = items[groupPosition]

        override fun getGroupCount(): Int = items.size

        override fun getGroup(groupPosition: Int): String = items[groupPosition].title

        override fun getGroupId(groupPosition: Int): Long = items[groupPosition].id.toLong()

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
            // A recycled view is reused, but the message is loaded again every time. The body is
            // loaded only when the view is a WebView; any other view is returned unchanged.
            return (convertView ?: inflater.inflate(R.layout.notice_list_item_child, parent, false)).apply {
                if (this is WebView) {
                    this.loadData(items[groupPosition].message, "text/html;charset=UTF-8", null)
                    this.webViewClient = this@NoticeAdapter.webViewClient
                }
            }
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
            val view = convertView ?: inflater.inflate(R.layout.notice_list_item_group, parent, false)!!
            val titleView = view.findViewById<TextView>(R.id.title_tv)
            val timeView = view.findViewById<TextView>(R.id.time_tv)
            val item = items[groupPosition]
            titleView.text = item.title
            timeView.text = item.time
            val newIcon = view.findViewById<View>(R.id.new_icon)
            // For example, with a marker of 9, notice 12 shows the icon but notices 9 and 5 do
            // not.
            newIcon.setVisible(item.id > maxId)
            return view
        }

        fun setItems(items: List<Notice>) {
            // Replaces the contents of the same list object, which the fragment also reads, and
            // then redraws the list.
            this.items.clear()
            this.items += items
            notifyDataSetChanged()
        }

        // Pads the notice body once the page has loaded
        class NoticeWebViewClient : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.run {
                    // Runs a script in the loaded page that sets padding on the body.
                    val js = "javascript:(function() {document.getElementsByTagName(\"body\")[0].style.padding = '20pt 10pt';})()"
                    this.loadUrl(js)
                }
            }
        }
    }

    // Orders notices by id, newest first
    private class IdDescComparator : Comparator<Notice> {
        override fun compare(o1: Notice, o2: Notice): Int {
            // The arguments are swapped so higher ids sort first, for example 12, 9, 5.
            return compareValues(o2.id, o1.id)
        }
    }
}
