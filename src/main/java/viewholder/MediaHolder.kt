package viewholder

import android.view.View
import app.gallery.listener.GalleryOptions

/** The plain image cell of a media grid. */
open class MediaHolder(itemView: View, listener: GalleryOptions) : BaseMediaHolder(itemView, listener)
