/*
 * Adds text content and styling to a SplicingItem and writes both as one JSON object, with the
 * inherited geometry first.
 */
package editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;

public class SplicingText extends editor.splicing.SplicingItem {

    private final String type2 = "SplicingText";

    private int size;
    private String color;
    private String textFont;
    private String content;
    private String timeType;
    private int contentType;
    private int textLong;
    private String align;
    private boolean edit;
    private boolean changed;
    private int maxWidth;

    public SplicingText() {

    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        super.serialize(out);
        out.name("Size"); out.value(size);
        out.name("Color"); out.value(color);
        out.name("TextFont"); out.value(textFont);
        out.name("Content"); out.value(content);
        out.name("TimeType"); out.value(timeType);
        out.name("ContentType"); out.value(contentType);
        out.name("TextLong"); out.value(textLong);
        out.name("Align"); out.value(align);
        out.name("IsEdit"); out.value(edit);
        out.name("IsChange"); out.value(changed);
        out.name("MaxWidth"); out.value(maxWidth);
        out.endObject();
    }

    /**
     * Parameters take contentType before timeType, the reverse of the field and JSON order. Their
     * types differ, so a swap is caught at compile time.
     */
    public SplicingText(int id, float x, float y, float rotate, float width, float height, int size, String color,
    String textFont, String content, int contentType, String timeType, int textLong, String align,
    boolean edit, boolean changed, int maxWidth) {
        super(id, x, y, rotate, width, height);
        this.size = size;
        this.color = color;
        this.textFont = textFont;
        this.content = content;
        this.contentType = contentType;
        this.timeType = timeType;
        this.textLong = textLong;
        this.align = align;
        this.edit = edit;
        this.changed = changed;
        this.maxWidth = maxWidth;
        // Every text built this way carries the label SplicingText; the no-argument constructor
        // leaves it null and all fields at their defaults.
        setLabel("SplicingText");
    }

    /**
     * Only the content and the changed flag can change after construction, and serialize writes
     * the current changed value under IsChange.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Replaces the text written under Content. setChanged is separate, so callers must set the
     * flag themselves if they want the change recorded.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getAlign() {
        return align;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getSize() {
        return size;
    }

    public String getTextFont() {
        return textFont;
    }

    public int getTextLong() {
        return textLong;
    }

    public String getTimeType() {
        return timeType;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isEdit() {
        return edit;
    }
}
