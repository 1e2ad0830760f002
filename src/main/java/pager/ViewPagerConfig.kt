package pager

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Sets up a gallery home's pager: the pages' own lists scroll without the pager's edge glow, and
 * the pager keeps its pages' state while they are off screen.
 */
fun configureViewPager(viewPager: ViewPager2) {
    (viewPager.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
    viewPager.isSaveEnabled = true
}
