/*
 * Text element of a poster layout: PosterItem geometry plus font, size, colour, content, alignment
 * and editing flags, read from JSON by PosterParser.parseText and written back by serialize under
 * the same keys. Apart from content and the changeable flag, the fields are fixed after
 * construction.
 */
package app.poster;

import android.util.JsonWriter;

import java.io.IOException;

public class PosterText extends PosterItem  {

    private int size;
    private String color;
    private String font;
    private String content;
    private int contentType;
    private String timeType;
    private int textLength;
    private String align;
    private boolean isEdit;
    private boolean isChange;
    private int maxWidth;
    private final String kind3 = "PosterText";

    public PosterText() {
        super();
    }

    /**
     * Opens the object itself, has PosterItem add the shared geometry keys, then adds the text
     * keys before closing it; null strings are written as JSON null.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.name("Size");
        writer.value(PosterText.this.size);
        writer.name("Color");
        writer.value(PosterText.this.color);
        writer.name("TextFont");
        writer.value(PosterText.this.font);
        writer.name("Content");
        writer.value(PosterText.this.content);
        writer.name("TimeType");
        writer.value(PosterText.this.timeType);
        writer.name("ContentType");
        writer.value(contentType);
        // textLength is stored under TextLong, the key parseText reads it from, so the value
        // round-trips through the parser.
        writer.name("TextLong");
        writer.value(PosterText.this.textLength);
        writer.name("Align");
        writer.value(PosterText.this.align);
        writer.name("IsEdit");
        writer.value(PosterText.this.isEdit);
        writer.name("IsChange");
        writer.value(PosterText.this.isChange);
        writer.name("MaxWidth");
        writer.value(PosterText.this.maxWidth);
        writer.endObject();
    }

    public PosterText(int id, float x, float y, float rotate, float width, float height, int size, String color, String font, String content, int contentType, String timeType, int textLength, String align, boolean isEdit, boolean isChange, int maxWidth) {
        super(id, x, y, rotate, width, height);
        this.size = size;
        this.color = color;
        this.font = font;
        this.content = content;
        this.contentType = contentType;
        this.timeType = timeType;
        this.textLength = textLength;
        this.align = align;
        this.isEdit = isEdit;
        this.isChange = isChange;
        this.maxWidth = maxWidth;
        // Marks every instance built this way with the tag PosterText through PosterItem.setTag.
        setTag("PosterText");
    }

    /**
     * Changeable is the isChange flag, serialized as IsChange and read back by isChangeable.
     */
    public void setChangeable(boolean changeable) {
        this.isChange = changeable;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlign() {
        return this.align;
    }

    public String getColor() {
        return this.color;
    }

    public String getContent() {
        return this.content;
    }

    public int getContentType() {
        return this.contentType;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public int getSize() {
        return this.size;
    }

    public String getFont() {
        return this.font;
    }

    public int getTextLength() {
        return this.textLength;
    }

    public String getTimeType() {
        return this.timeType;
    }

    public boolean isChangeable() {
        return this.isChange;
    }

    public boolean isEditable() {
        return this.isEdit;
    }
}
