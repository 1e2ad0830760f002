package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ads.model.BannerAd

/** The full-width spacer row of a grid, where a banner ad may be shown. */
class CameraInfo(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bannerAd: BannerAd?) {
        itemView.visibility = if (bannerAd == null) View.GONE else View.VISIBLE
    }
}
