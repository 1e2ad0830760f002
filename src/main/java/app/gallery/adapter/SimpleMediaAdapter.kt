/*
 * A variant of the gallery adapter that uses selectable holders for videos and images plus a
 * camera tile, with no sample tiles. Only CameraItem is mapped here, to type 9; every other item
 * takes the base class's type. onCreateViewHolder builds selectable video (5), selectable image
 * (6) and camera (9) holders and hands other types to the base class. Binding is left entirely to
 * GalleryAdapter, since onBindViewHolder is not overridden.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.gallery.holder.CameraHolder
import app.gallery.holder.SelectableMediaHolder
import app.gallery.holder.SelectableVideoHolder
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import model.CameraItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.simple.R
import adapter.GalleryAdapter

class SimpleMediaAdapter(private
                         val layoutInflater: LayoutInflater,
                         differListener: AsyncListDiffer.ListListener<GalleryItem>,
                         private
                         val mediaHolderListener: GalleryOptions,
                         private
                         val mSelectListener: PositionListener?
) : GalleryAdapter(layoutInflater,differListener,mediaHolderListener) {

    override fun getItemViewType(position: Int): Int {

        val gallery = getItem(position)
        if (gallery is CameraItem) return 9;
        return super.getItemViewType(position);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return when (viewType){
           5->{
               // Selectable videos inflate their own layout, while selectable images at type 6
               // reuse the plain item_image layout.
               SelectableVideoHolder(
                       layoutInflater.inflate(R.layout.item_selectable_video,parent,false),
                       mediaHolderListener,
                       mSelectListener
               )
           }
           6->{
               SelectableMediaHolder(
                       layoutInflater.inflate(R.layout.item_image,parent,false),
                       mediaHolderListener,
                       mSelectListener
               )
           }
           9->{
               // The camera tile gets only the selection listener, not the gallery options.
               CameraHolder(
                       layoutInflater.inflate(R.layout.item_camera,parent,false),
                       mSelectListener
               )
           }
           else->{
               super.onCreateViewHolder(parent, viewType)
           }
       }
    }


    companion object{
    }
}
