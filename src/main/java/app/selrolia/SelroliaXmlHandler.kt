package app.selrolia

import android.text.TextUtils
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class SelroliaXmlHandler(selroliaPrepare: StringCache) : DefaultHandler() {
    private var selroliaPrepare: StringCache? = null
    private var currentElement: String? = null
    private var text: String? = null

    init {
        this.selroliaPrepare = selroliaPrepare
    }

    override fun characters(ch: CharArray?, start: Int, length: Int) {
        super.characters(ch, start, length)
        var value = String(ch!!, start, length)
        if (currentElement != null) {
            value = value.replace("\\s*", "")
            if (!TextUtils.isEmpty(value.trim())) {
                selroliaPrepare?.let {
                    it.put(currentElement!!,value)
                }
            }
        }
        text = null
    }

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        currentElement = localName
    }
    companion object{

    }

}
