/*
 * SAX handler that copies the text of each XML element into the given StringCache, keyed by the
 * element's local name.
 */
package app.selrolia

import android.text.TextUtils
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class SelroliaXmlHandler(stringCache: StringCache) : DefaultHandler() {
    private var stringCache: StringCache? = null
    private var currentElement: String? = null
    private var text: String? = null

    init {
        this.stringCache = stringCache
    }

    override fun characters(ch: CharArray?, start: Int, length: Int) {
        super.characters(ch, start, length)
        val value = String(ch!!, start, length)
        if (currentElement != null) {
            // Whitespace-only chunks are skipped. Other chunks are appended, and the cache entry
            // is rewritten with the trimmed total each time, so text split across several
            // callbacks ends up whole.
            if (!TextUtils.isEmpty(value.trim())) {
                text = (text ?: "") + value
                stringCache?.let {
                    it.put(currentElement!!,text!!.trim())
                }
            }
        }
    }

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        currentElement = localName
        text = null
    }
    companion object{

    }

}
