/*
 * Page-selection and item-click callbacks; both default to doing nothing.
 */
package app.gallery.listener

import android.view.View

/**
 * @ClassName: ItemClickListener
 */
interface ItemClickListener {

    fun onPageSelected(position: Int) {}

    fun onItemClick(view: View, position: Int) {}
}
