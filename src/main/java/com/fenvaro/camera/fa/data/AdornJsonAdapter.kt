/*
 * Reads a JSON object into an Adorn with Moshi, letting Adorn's own default values fill in
 * whatever the JSON leaves out. fromJson matches each key against the table built in init and
 * reads its value with a typed delegate adapter. For every constructor parameter that has a
 * default, it clears that parameter's bit in an int mask. When every such key was present, the
 * primary constructor is called directly; otherwise the mask goes to Kotlin's synthetic defaults
 * constructor, found by reflection and cached in constructorRef. groupName is not a constructor
 * argument and is copied to dirName only after the object exists.
 */
package com.fenvaro.camera.fa.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdornJsonAdapter(moshi: Moshi) : JsonAdapter<Adorn>() {
    private val options: JsonReader.Options
    private val longAdapter: JsonAdapter<Long>
    private val stringAdapter: JsonAdapter<String>
    private val intAdapter: JsonAdapter<Int>
    private val booleanAdapter: JsonAdapter<Boolean>
    @Volatile
    private var constructorRef: Constructor<Adorn>? = null

    /**
     * Locals for defaulted primitive parameters start with placeholder values such as 0L and false
     * rather than null, because the defaults constructor takes primitives and cannot be handed
     * null. Those placeholders are ignored whenever the matching mask bit stays set. groupId
     * starts null since it has no default and must appear, and the String locals may stay null.
     */
    override fun fromJson(jsonReader: JsonReader): Adorn {
        var id: Long? = 0L
        var groupId: Long? = null
        var title: String? = null
        var icon: String? = null
        var content: String? = null
        var texture2d: String? = null
        var texture3d: String? = null
        var mesh3d: String? = null
        var priority: Int? = 0
        var isHot: Boolean? = false
        var recommend: Boolean? = false
        var forCharge: Boolean? = false
        var dateCreated: Long? = 0L
        var dateModified: Long? = 0L
        var removeLater: Boolean? = false
        var downloaded: Boolean? = false
        var requestUUID: String? = null
        var groupName: String? = null
        // A cleared bit marks a defaulted constructor parameter that was present in the JSON
        var mask: Int = -1
        // Kept apart from groupName's value so an explicit JSON null, which sets dirName to null,
        // can be told from an absent key, which leaves dirName untouched.
        var groupNameSet = false
        jsonReader.beginObject()
        while (jsonReader.hasNext()) {
            when (jsonReader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(jsonReader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", jsonReader)
                    }
                    // Bit 0 belongs to id, the first parameter; -2 is every bit except bit 0, so
                    // from the starting -1 the mask becomes -2 and marks id as supplied.
                    mask = (mask and -2)
                }
                1 -> {
                    // groupId has no mask bit: bit 1 is never cleared, because the parameter has
                    // no default and an absent key is rejected later.
                    groupId = longAdapter.fromJson(jsonReader)
                    if (groupId == null) {
                        throw Util.unexpectedNull("groupId", "groupId", jsonReader)
                    }
                }
                2 -> {
                    title = stringAdapter.fromJson(jsonReader)
                    // The String parameters take no null check, so an explicit JSON null still
                    // clears bit 2 and reaches the constructor as null instead of the default.
                    mask = (mask and -5)
                }
                3 -> {
                    icon = stringAdapter.fromJson(jsonReader)
                    mask = (mask and -9)
                }
                4 -> {
                    content = stringAdapter.fromJson(jsonReader)
                    mask = (mask and -17)
                }
                5 -> {
                    texture2d = stringAdapter.fromJson(jsonReader)
                    mask = (mask and -33)
                }
                6 -> {
                    texture3d = stringAdapter.fromJson(jsonReader)
                    mask = (mask and -65)
                }
                7 -> {
                    mesh3d = stringAdapter.fromJson(jsonReader)
                    mask = (mask and -129)
                }
                8 -> {
                    priority = intAdapter.fromJson(jsonReader)
                    if (priority == null) {
                        throw Util.unexpectedNull("priority", "priority", jsonReader)
                    }
                    // Parameter index and bit number match: priority is the ninth parameter, index
                    // 8, so -257 clears bit 8 (value 256).
                    mask = (mask and -257)
                }
                9 -> {
                    isHot = booleanAdapter.fromJson(jsonReader)
                    if (isHot == null) {
                        throw Util.unexpectedNull("isHot", "isHot", jsonReader)
                    }
                    mask = (mask and -513)
                }
                10 -> {
                    recommend = booleanAdapter.fromJson(jsonReader)
                    if (recommend == null) {
                        throw Util.unexpectedNull("recommend", "recommend", jsonReader)
                    }
                    mask = (mask and -1025)
                }
                11 -> {
                    forCharge = booleanAdapter.fromJson(jsonReader)
                    if (forCharge == null) {
                        throw Util.unexpectedNull("forCharge", "forCharge", jsonReader)
                    }
                    mask = (mask and -2049)
                }
                12 -> {
                    dateCreated = longAdapter.fromJson(jsonReader)
                    if (dateCreated == null) {
                        throw Util.unexpectedNull("dateCreated", "dateCreated", jsonReader)
                    }
                    mask = (mask and -4097)
                }
                13 -> {
                    dateModified = longAdapter.fromJson(jsonReader)
                    if (dateModified == null) {
                        throw Util.unexpectedNull("dateModified", "dateModified", jsonReader)
                    }
                    mask = (mask and -8193)
                }
                14 -> {
                    removeLater = booleanAdapter.fromJson(jsonReader)
                    if (removeLater == null) {
                        throw Util.unexpectedNull("removeLater", "removeLater", jsonReader)
                    }
                    mask = (mask and -16385)
                }
                15 -> {
                    downloaded = booleanAdapter.fromJson(jsonReader)
                    if (downloaded == null) {
                        throw Util.unexpectedNull("downloaded", "downloaded", jsonReader)
                    }
                    mask = (mask and -32769)
                }
                16 -> {
                    requestUUID = stringAdapter.fromJson(jsonReader)
                    // Bit 16 is the last mask bit, for the seventeenth and final constructor
                    // parameter.
                    mask = (mask and -65537)
                }
                17 -> {
                    // groupName is read as is, null included, and never touches the mask.
                    groupName = stringAdapter.fromJson(jsonReader)
                    groupNameSet = true
                }
                -1 -> {
                    jsonReader.skipName()
                    jsonReader.skipValue()
                }
                else -> {}
            }
        }
        jsonReader.endObject()
        val result: Adorn
        // Every parameter with a default value was present, so the primary constructor is used
        if (mask == -131070) {
            // The missingProperty check for groupId appears in both branches because the
            // constructor needs a non-null value on either path.
            if (groupId == null) {
                throw Util.missingProperty("groupId", "groupId", jsonReader)
            }
            result = Adorn(
                id as Long,
                groupId,
                title,
                icon,
                content,
                texture2d,
                texture3d,
                mesh3d,
                priority as Int,
                isHot as Boolean,
                recommend as Boolean,
                forCharge as Boolean,
                dateCreated as Long,
                dateModified as Long,
                removeLater as Boolean,
                downloaded as Boolean,
                requestUUID
            )
        } else {
            var constructor: Constructor<Adorn>? = constructorRef
            if (constructor == null) {
                // The defaults constructor lists the seventeen declared parameters, then an Int
                // for the mask and a DefaultConstructorMarker slot; the types must match the
                // declared ones exactly or the lookup throws NoSuchMethodException.
                constructor = Adorn::class.java.getDeclaredConstructor(
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = constructor
            }
            if (groupId == null) {
                throw Util.missingProperty("groupId", "groupId", jsonReader)
            }
            // The mask tells the constructor which arguments to replace with Adorn's defaults:
            // each set bit discards the matching placeholder. The marker slot takes null.
            result = constructor.newInstance(
                id,
                groupId,
                title,
                icon,
                content,
                texture2d,
                texture3d,
                mesh3d,
                priority,
                isHot,
                recommend,
                forCharge,
                dateCreated,
                dateModified,
                removeLater,
                downloaded,
                requestUUID,
                mask,
                null
            )
        }
        // Assigned after construction, so an explicit null overrides whatever dirName the
        // constructor set.
        if (groupNameSet) {
            result.dirName = groupName
        }
        return result
    }


    override fun toJson(jsonWriter: JsonWriter, adorn: Adorn?) {
    }

    /**
     * Fixed label GeneratedJsonAdapter(Adorn), 21 + 5 + 1 = 27 characters, matching the builder's
     * capacity.
     */
    override fun toString(): String {
        val sb = StringBuilder(27)
        sb.append("GeneratedJsonAdapter(").append("Adorn").append(')')
        return sb.toString()
    }

    init {
        // Table positions are the indexes selectName returns; the first seventeen also follow
        // constructor parameter order, so each branch that clears a mask bit clears the one
        // numbered like its index.
        options = JsonReader.Options.of(
            "id",
            "groupId",
            "title",
            "icon",
            "content",
            "texture2d",
            "texture3d",
            "mesh3d",
            "priority",
            "isHot",
            "recommend",
            "forCharge",
            "dateCreated",
            "dateModified",
            "removeLater",
            "downloaded",
            "requestUUID",
            "groupName"
        )
        // One delegate per type is resolved here and shared: longAdapter reads id, groupId and
        // both dates, and booleanAdapter reads all five flags.
        longAdapter = moshi.adapter(Long::class.java, emptySet(), "id")
        stringAdapter = moshi.adapter(String::class.java, emptySet(), "title")
        intAdapter = moshi.adapter(Int::class.java, emptySet(), "priority")
        booleanAdapter = moshi.adapter(Boolean::class.java, emptySet(), "isHot")
    }
}
