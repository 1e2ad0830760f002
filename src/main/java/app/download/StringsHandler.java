/*
 * SAX handler that takes the text of elements named summary, summary1, summary2 and so on, in that
 * order, and passes each name and text pair to StickerManager.putConfigValue.
 */
package app.download;

import asset.parser.StickerManager;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringsHandler extends DefaultHandler {
    private String currentTag;
    private String elementName;
    /**
     * Count of summary elements matched so far, which sets the next expected name. If summary1 is
     * missing, summary2 and later elements never match.
     */
    private int summaryIndex = 0;
    private StickerManager listener;

    public StringsHandler(StickerManager listener) {
        this.listener = listener;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.elementName = localName; //当前标签的名字叫localName
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        String text = new String(ch, start, length);
        //初始情况下，第一个标签名字叫summary，后续递增summary1，summary2
        this.currentTag = summaryIndex == 0 ? "summary" : "summary" + summaryIndex;
        // Example: <summary>A</summary><summary1>B</summary1> stores ("summary","A") and then
        // ("summary1","B"). Whitespace after a closing tag does not match, because the expected
        // name has already advanced.
        if (elementName.equals(currentTag)) {
            summaryIndex++;
            listener.putConfigValue(currentTag, text);
        }
        this.currentTag = null;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // External entities are never loaded
        return new InputSource(new StringReader(""));
    }
}
