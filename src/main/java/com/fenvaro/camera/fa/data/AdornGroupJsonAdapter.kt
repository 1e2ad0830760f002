/*
 * Reads a JSON object into an AdornGroup with Moshi, one key at a time. init builds the key table
 * and the typed delegate adapters. fromJson matches each key against that table, hands the value
 * to the adapter for its type and keeps it in a local. Once the object is closed, every property
 * except the Adorn list and removeLater must have been seen. The locals then go to the AdornGroup
 * constructor, and removeLater is applied afterwards as a property.
 */
package com.fenvaro.camera.fa.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AdornGroupJsonAdapter(moshi: Moshi) : JsonAdapter<AdornGroup>() {
    /**
     * Positions in this table are the indexes selectName returns, so its order in init must stay
     * in step with the when branches in fromJson: index 7 is "children", which fills
     * adornsInGroup.
     */
    private val options: JsonReader.Options
    /**
     * Shared by id, dateCreated and dateModified; stringAdapter likewise serves name, title and
     * icon.
     */
    private val longAdapter: JsonAdapter<Long>
    private val stringAdapter: JsonAdapter<String>
    private val intAdapter: JsonAdapter<Int>
    private val listOfAdornAtTheBottomAdapter: JsonAdapter<MutableList<Adorn>>
    private val booleanAdapter: JsonAdapter<Boolean>

    /**
     * Each local starts as null to mean the key has not been seen yet, and a key that appears
     * twice simply overwrites the earlier value. A JSON null for any property except the Adorn
     * list and removeLater fails at once through unexpectedNull. A key that never appears fails
     * after the loop through missingProperty, so the two cases give different errors.
     */
    override fun fromJson(jsonReader: JsonReader): AdornGroup {
        var id: Long? = null
        var name: String? = null
        var title: String? = null
        var icon: String? = null
        var priority: Int? = null
        var dateCreated: Long? = null
        var dateModified: Long? = null
        var adornsInGroup: MutableList<Adorn>? = null
        var removeLater: Boolean? = null
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            when (jsonReader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(jsonReader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", jsonReader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(jsonReader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", jsonReader)
                    }
                }
                2 -> {
                    title = stringAdapter.fromJson(jsonReader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", jsonReader)
                    }
                }
                3 -> {
                    icon = stringAdapter.fromJson(jsonReader)
                    if (icon == null) {
                        throw Util.unexpectedNull("icon", "icon", jsonReader)
                    }
                }
                4 -> {
                    priority = intAdapter.fromJson(jsonReader)
                    if (priority == null) {
                        throw Util.unexpectedNull("priority", "priority", jsonReader)
                    }
                }
                5 -> {
                    dateCreated = longAdapter.fromJson(jsonReader)
                    if (dateCreated == null) {
                        throw Util.unexpectedNull("dateCreated", "dateCreated", jsonReader)
                    }
                }
                6 -> {
                    dateModified = longAdapter.fromJson(jsonReader)
                    if (dateModified == null) {
                        throw Util.unexpectedNull("dateModified", "dateModified", jsonReader)
                    }
                }
                // No null check here: a JSON null and an absent "children" key both leave
                // adornsInGroup null, and that null goes to the constructor as is.
                7 -> adornsInGroup = listOfAdornAtTheBottomAdapter.fromJson(jsonReader)
                8 -> {
                    removeLater = booleanAdapter.fromJson(jsonReader)
                    if (removeLater == null) {
                        throw Util.unexpectedNull("removeLater", "removeLater", jsonReader)
                    }
                }
                -1 -> {
                    // selectName leaves an unmatched name unread, so skipName consumes it and
                    // skipValue then drops the whole value, nested objects included; unknown keys
                    // are ignored rather than rejected.
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                else -> {}
            }
        }
        jsonReader.endObject()
        // These checks run in declaration order, so when several keys are absent only the first of
        // them, id before name and so on, is reported.
        if (id == null) {
            throw Util.missingProperty("id", "id", jsonReader)
        }
        if (name == null) {
            throw Util.missingProperty("name", "name", jsonReader)
        }
        if (title == null) {
            throw Util.missingProperty("title", "title", jsonReader)
        }
        if (icon == null) {
            throw Util.missingProperty("icon", "icon", jsonReader)
        }
        if (priority == null) {
            throw Util.missingProperty("priority", "priority", jsonReader)
        }
        if (dateCreated == null) {
            throw Util.missingProperty("dateCreated", "dateCreated", jsonReader)
        }
        if (dateModified == null) {
            throw Util.missingProperty("dateModified", "dateModified", jsonReader)
        }
        // Arguments follow the constructor's parameter order; the null checks above let the
        // nullable locals be passed as non-null values here.
        return AdornGroup(
            id,
            name,
            title,
            icon,
            priority,
            dateCreated,
            dateModified,
            adornsInGroup
        ).apply {
            // When the key "removeLater" is absent, isRemoveLater keeps the value the constructor
            // gave it.
            isRemoveLater = removeLater ?: isRemoveLater
        }
    }

    override fun toJson(jsonWriter: JsonWriter, adornGroup: AdornGroup?) {
    }

    /**
     * Returns the fixed label GeneratedJsonAdapter(AdornGroup); its 21 + 10 + 1 characters come to
     * exactly the 32 the builder is sized for.
     */
    override fun toString(): String {
        val sb = StringBuilder(32)
        sb.append("GeneratedJsonAdapter(").append("AdornGroup").append(')')
        return sb.toString()
    }

    init {
        // "children" is the JSON name for adornsInGroup.
        options = JsonReader.Options.of(
            "id",
            "name",
            "title",
            "icon",
            "priority",
            "dateCreated",
            "dateModified",
            "children",
            "removeLater"
        )
        // Each delegate is resolved once here and reused on every fromJson call; the Long adapter
        // looked up under "id" also reads both date fields.
        longAdapter = moshi.adapter(Long::class.java, emptySet(), "id")
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "name")
        intAdapter = moshi.adapter(Int::class.java, emptySet(), "priority")
        // Builds the runtime type List<Adorn> so Moshi returns a list adapter whose elements use
        // whatever adapter Moshi resolves for Adorn.
        val listOfAdornType = Types.newParameterizedType(MutableList::class.java, Adorn::class.java)
        listOfAdornAtTheBottomAdapter = moshi.adapter(listOfAdornType, emptySet(), "children")
        booleanAdapter = moshi.adapter(Boolean::class.java, emptySet(), "removeLater")
    }
}
