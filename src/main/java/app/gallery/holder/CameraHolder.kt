/*
 * Holder for a camera tile whose click is passed to the optional PositionListener as onDragEnd.
 */
package app.gallery.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.PositionListener

class CameraHolder(itemView: View, private val cameraClickListener: PositionListener?) :
    RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener {
            onCameraClick(
                this,
                it
            )
        }
    }

    /**
     * Goes through the holder's own listener; with a null listener the click does nothing.
     */
    private fun onCameraClick(holder: CameraHolder, v: View) {
        holder.cameraClickListener?.onDragEnd()
    }
}
