/*
 * A timeline page fragment: its factory stores the given bundle as arguments, and loading asks the
 * view model to refresh the timeline for the current group mode.
 */
package app.gallery.fragments

import android.os.Bundle
import gallery.timeline2.TimeLineFragment

class GalleryPageFragment : TimeLineFragment() {

    companion object {
        fun newInstance(args: Bundle?): GalleryPageFragment {
            return GalleryPageFragment().apply {
                arguments = args
            }
        }
    }

    override fun loadData() {
        viewModel.refreshTimeLine(groupMode, true, false)
    }
}
