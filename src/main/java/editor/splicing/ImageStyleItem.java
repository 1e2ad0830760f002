/*
 * Holds the placement settings for one image slot (an icon reference, an alignment string, a cover
 * rotation, three margins and a special string) and writes them as one JSON object. Values are
 * fixed at construction, since the class offers getters but no setters.
 */
package editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;

import json.JsonSerializable;

public class ImageStyleItem implements JsonSerializable<Void> {

    private String icon;
    private String align;
    private int coverRotate;
    private float marginLeft;
    private float marginRight;
    private float marginTop;
    private String special;

    public ImageStyleItem(String ic, String al, int cr, float ml, float mr, float mt, String sp){
        this.icon = ic;
        this.align = al;
        this.coverRotate = cr;
        this.marginLeft = ml;
        this.marginRight = mr;
        this.marginTop = mt;
        this.special = sp;
    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        out.name("ImageIcon"); out.value(icon);
        out.name("ImageAlign"); out.value(align);
        out.name("ImageCoverRotate"); out.value(coverRotate);
        out.name("MarginLeft"); out.value(marginLeft);
        out.name("MarginRight"); out.value(marginRight);
        out.name("MarginTop"); out.value(marginTop);
        out.name("Special"); out.value(special);
        out.endObject();
    }

    public String getAlign() {
        return align;
    }

    public String getIcon() {
        return icon;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public String getSpecial() {
        return special;
    }
}
