/*
 * Gives every laid-out stack row 2dp above, 3dp on each side and no bottom gap, with no special
 * case for headers or the last row.
 */
package app.clip

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melraro.and.utils.UiUtil

class StackItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildLayoutPosition(view)
        // Views without a layout position get no offsets.
        if (pos > -1) {
            outRect.top = UiUtil.dp2px(2f)
            outRect.left = UiUtil.dp2px(3f)
            outRect.right = UiUtil.dp2px(3f)
            outRect.bottom = UiUtil.dp2px(0f)
        }
    }
}
