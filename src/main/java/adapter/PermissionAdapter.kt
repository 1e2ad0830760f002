/*
 * Binds each entry of the list fixed at construction to a row, setting its title and its
 * description from string resource ids. The adapter never alters the list, so the row count is
 * always its size.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.camera.core.R
import permission.PermissionItem

/** Lists the permissions the permission dialog asks for, each with what it is needed for. */
class PermissionAdapter(
    private val context: Context,
    private val items: List<PermissionItem>,
) : RecyclerView.Adapter<PermissionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.permission_item_title)
        val description: TextView = view.findViewById(R.id.permission_item_description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.permission_item_layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // The Int overload of setText loads a string resource, so titleRes and descriptionRes must
        // be valid string ids.
        holder.title.setText(item.titleRes)
        holder.description.setText(item.descriptionRes)
    }

    override fun getItemCount(): Int = items.size
}
