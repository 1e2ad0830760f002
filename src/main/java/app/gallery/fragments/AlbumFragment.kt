/*
 * A timeline fragment: its factory sets the given bundle as arguments, and loading refreshes the
 * view model's timeline for the current group mode.
 */
package app.gallery.fragments

import android.os.Bundle
import gallery.timeline2.TimeLineFragment

class AlbumFragment : TimeLineFragment() {

    companion object {
        fun newInstance(args: Bundle?): AlbumFragment {
            return AlbumFragment().apply {
                arguments = args
            }
        }
    }

    override fun loadData() {
        viewModel.refreshTimeLine(groupMode, true, false)
    }
}
