/*
 * Moshi asks this factory about each requested type. It returns the generated adapter for Adorn or
 * AdornGroup, matched on the raw class, and returns null otherwise so that Moshi goes on to its
 * other factories.
 */
package adapters

import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.fa.data.AdornGroup
import com.fenvaro.camera.fa.data.AdornGroupJsonAdapter
import com.fenvaro.camera.fa.data.AdornJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Hands out the generated adapters of the sticker config types.
 */
class AdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // A type requested with any qualifier annotation is declined.
        if (annotations.isNotEmpty()) return null
        return when (Types.getRawType(type)) {
            Adorn::class.java -> AdornJsonAdapter(moshi)
            AdornGroup::class.java -> AdornGroupJsonAdapter(moshi)
            else -> null
        }
    }
}
