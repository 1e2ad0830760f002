/*
 * Supplies ViewPager2 pages from a fixed list of fragments, one page per entry.
 */
package app.viewpager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ListFragmentAdapter(
    fm: FragmentManager, lifecycle: Lifecycle, private val fragments: List<Fragment>
) : FragmentStateAdapter(fm, lifecycle) {

    override fun createFragment(position: Int): Fragment {
        // Returns the stored list element, so the position must lie within the list's indices.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
