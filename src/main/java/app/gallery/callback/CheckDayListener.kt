package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/**
 * The timeline's group rows ask whether all of a group is selected, and report a tap on a group's
 * select button: the range of rows after it and the new state.
 */
interface CheckDayListener {
    fun isGroupSelected(groupItem: TimeLineGroupItem): Boolean

    fun onGroupSelectChanged(position: Int, extra: Int, selected: Boolean)
}
