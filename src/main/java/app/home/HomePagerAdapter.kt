/*
 * Maps each ViewPager2 position to a new fragment through Page.byValue, and FragmentStateAdapter
 * keeps each fragment's state.
 */
package app.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.component.Page
import app.programlist.MainListFragment
import com.syrania.skinnyyoga.pages.favrotie.FavoriteListFragment
import com.syrania.skinnyyoga.pages.my.MyPageFragment

/**
 * The home screen's pages, one per Page value: the program feed, the favourites and My page.
 */
class HomePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    /**
     * Fixed at three, the number of positions that createFragment is built to serve.
     */
    override fun getItemCount() = 3

    /**
     * Any position that is not FAVORITE or MY_PAGE, including one that maps to no Page, gets the
     * main list.
     */
    override fun createFragment(position: Int): Fragment = when (Page.byValue(position)) {
        Page.FAVORITE -> FavoriteListFragment.newInstance()
        Page.MY_PAGE -> MyPageFragment.newInstance()
        else -> MainListFragment.newInstance()
    }
}
