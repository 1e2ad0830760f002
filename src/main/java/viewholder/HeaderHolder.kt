package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A section header of the album list. */
class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
