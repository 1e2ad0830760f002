/*
 * Extends GalleryAdapter so the gallery list can show camera and sample tiles alongside video and
 * image tiles, each built from its own inflated layout. getItemViewType tags CameraItem as 9 and
 * SampleItem as 10 and leaves every other item to the base class. onCreateViewHolder turns 5, 6, 9
 * and 10 into video, image, camera and sample holders and passes any other type back to the base
 * class. Binding adds sample data on top of the base binding, which runs for every holder.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.gallery.holder.CameraHolder
import app.gallery.holder.MediaHolder
import app.gallery.holder.SampleHolder
import app.gallery.holder.VideoHolder
import app.gallery.listener.GalleryOptions
import app.gallery.listener.PositionListener
import model.CameraItem
import model.SampleItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.simple.R
import adapter.GalleryAdapter

class MediaAdapter(private
                   val layoutInflater: LayoutInflater,
                   differListener: AsyncListDiffer.ListListener<GalleryItem>,
                   private
                   val mediaHolderListener: GalleryOptions,
                   private
                   val selectListener: PositionListener?
) : GalleryAdapter(layoutInflater,differListener,mediaHolderListener) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData: GalleryItem? = getItem(position)
        // Only a SampleHolder showing a SampleItem gets bindSample. The base bind below still runs
        // for it and for every other holder, so the sample binding always happens first.
        if (itemData!=null&&itemData is SampleItem&&holder is SampleHolder)holder.bindSample(itemData);
        super.onBindViewHolder(holder, position)

    }

    override fun getItemViewType(position: Int): Int {

        val gallery = getItem(position)
        // These are checked before the base mapping, so camera and sample entries never take the
        // base class's type.
        if (gallery is CameraItem) return 9;
        if (gallery is SampleItem) return 10;
        return super.getItemViewType(position);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return when (viewType){
           5->{
               VideoHolder(
                       layoutInflater.inflate(R.layout.item_video,parent,false),
                       mediaHolderListener,
                       selectListener
               )
           }
           6->{
               MediaHolder(
                       layoutInflater.inflate(R.layout.item_image,parent,false),
                       mediaHolderListener,
                       selectListener
               )
           }
           9->{
               CameraHolder(
                       layoutInflater.inflate(R.layout.item_camera,parent,false),
                       selectListener
               )
           }
           10->{
               SampleHolder(
                   layoutInflater.inflate(R.layout.item_sample,parent,false),
                   mediaHolderListener,
                   selectListener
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
