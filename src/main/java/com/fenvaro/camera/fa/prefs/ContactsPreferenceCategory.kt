/*
 * Preference category header drawn from a custom layout; its title TextView is recoloured and
 * filled on each bind.
 */
package com.fenvaro.camera.fa.prefs

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.fenvaro.camera.core.R

class ContactsPreferenceCategory(context: Context, attrs: AttributeSet?) :
    PreferenceCategory(context, attrs) {

    init {
        // Setting the layout in init makes it apply before the first view is created.
        layoutResource = R.layout.preference_category_contacts
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // A category without a title returns early, leaving whatever the layout and the super bind
        // put in the view.
        val title = title ?: return
        holder.itemView.findViewById<TextView>(R.id.preference_title).let {
            it.setTextColor(context.resources.getColor(R.color.preference_category_title))
            it.text = title
        }
    }
}
