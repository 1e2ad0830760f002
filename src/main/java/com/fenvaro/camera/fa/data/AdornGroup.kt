/*
 * Holds one adorn group decoded from JSON, optionally with its child adorns.
 */
package com.fenvaro.camera.fa.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AdornGroup(
    val id: Long,
    val name: String,
    val title: String,
    val icon: String,
    val priority: Int,
    val dateCreated: Long,
    val dateModified: Long,
    var children: List<Adorn>?,
) {
    /**
     * Builds a group whose children are null.
     */
    constructor(
        id: Long,
        name: String,
        title: String,
        icon: String,
        priority: Int,
        dateCreated: Long,
        dateModified: Long,
    ) : this(id, name, title, icon, priority, dateCreated, dateModified, null)

    /**
     * Computed once at construction from name and icon; iconLink holds the same value.
     */
    val iconUrl =
        "https://cdn.example/facamera/adorns/${name}/icons/${icon}"

    var isRemoveLater: Boolean = false

    val iconLink = "https://cdn.example/facamera/adorns/${name}/icons/${icon}"
}
