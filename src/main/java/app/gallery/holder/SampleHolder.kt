/*
 * Cell for a sample image. bindSample loads the item's model through the request and placeholder
 * that GalleryOptions supplies. A click reports the cell's adapter position to the optional
 * PositionListener.
 */
package app.gallery.holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import com.fenvaro.photos.gallery.simple.R
import model.SampleItem

class SampleHolder(
    itemView: View,
    private val mediaHoldListener: GalleryOptions,
    private val selectListener: PositionListener?
) : RecyclerView.ViewHolder(itemView) {

    private val imageView: ImageView = itemView.findViewById(R.id.sample_image)

    init {
        itemView.setOnClickListener {
            onSampleClick(this, it)
        }
    }

    private fun onSampleClick(holder: SampleHolder, v: View) {
        // Passes bindingAdapterPosition to the listener; without a listener the click is ignored.
        holder.selectListener?.onPositionChanged(holder.bindingAdapterPosition)
    }

    fun bindSample(sampleItem: SampleItem) {
        val requestManager = mediaHoldListener.getGlideRequest()
        val placeholder = mediaHoldListener.getPlaceholder()
        // The placeholder shows until the model loads. Loading into imageView replaces any earlier
        // request for this view, so a recycled cell shows the new sample.
        requestManager.load(sampleItem.getModel()).placeholder(placeholder).into(imageView)
    }
}
