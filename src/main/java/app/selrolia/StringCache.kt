/*
 * Keeps string entries in a map held by the companion object, so every instance reads and writes
 * the same data; the context argument is unused.
 */
package app.selrolia

import android.content.Context
import java.util.HashMap

class StringCache(context: Context?) {

    companion object {
        private var cache: HashMap<String, String>? = HashMap()
        var instance: StringCache? = null
        fun getOrCreate(context: Context?): StringCache? {
            if (instance == null) {
                instance = StringCache(context)
            }
            return instance
        }
    }

    fun get(key: String?): String? {
       return cache?.get(key)
    }

    /**
     * A null key or value leaves the map unchanged, and an existing key is replaced.
     */
    fun put(key: String?, value: String?) {
        cache?.let {
            if (key != null && value != null) {
                if (it[key] != null) {
                    it.remove(key)
                }
                it[key] = value
            }
        }
    }
}
