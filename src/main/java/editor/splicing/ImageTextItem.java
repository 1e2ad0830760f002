/*
 * Describes one text block placed over an image and writes it as a JSON object, covering its
 * content, color, font and size, its width limits, margins and position alignment. Every value
 * comes through the constructor. After that only the content and the image-change flag can be
 * replaced, so an editor can swap the text and record that it did without rebuilding the item.
 */
package editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;

import json.JsonSerializable;

public class ImageTextItem implements JsonSerializable<Void> {

        private int imageTextId;
        private String content;
        private String textAlign;
        private String textColor;
        private float textSize;
        private boolean imageChange;
        private String textFont;
        private float maxWidth;
        private float textHeight;
        private int textLong;
        private float textMarginLeft;
        private float textMarginTop;
        private String textPositionAlign;
        private int contentType;
        private String textSpecial;

        /**
         * Arguments map to fields by position, and many share a type, such as the run of floats
         * and the two trailing Strings, so a swapped argument still compiles. ts sets the text
         * size and ts2 the special string.
         */
        public ImageTextItem(int id,String co, String ta, String tc, float ts, boolean ic, String tf, float maw, float th,
                             int tl, float tml, float tmt, String tpa, int ct, String ts2){
            this.imageTextId = id;
            this.content = co;
            this.textAlign = ta;
            this.textColor = tc;
            this.textSize = ts;
            this.imageChange = ic;
            this.textFont = tf;
            this.maxWidth = maw;
            this.textHeight = th;
            this.textLong = tl;
            this.textMarginLeft = tml;
            this.textMarginTop = tmt;
            this.textPositionAlign = tpa;
            this.contentType = ct;
            this.textSpecial = ts2;
        }

        @Override
        public void serialize(JsonWriter out) throws IOException {
            out.beginObject();
            out.name("ImageContent"); out.value(content);
            out.name("ImageTextAlign"); out.value(textAlign);
            out.name("ImageTextColor"); out.value(textColor);
            out.name("ImageTextSize"); out.value(textSize);
            out.name("IsImageChange"); out.value(imageChange);
            out.name("ImageTextFont"); out.value(textFont);
            out.name("ImageTextHeight"); out.value(textHeight);
            out.name("ImageTextLong"); out.value(textLong);
            out.name("ImageTextMaxWidth"); out.value(maxWidth);
            out.name("ImageTextMarginLeft"); out.value(textMarginLeft);
            out.name("ImageTextMarginTop"); out.value(textMarginTop);
            out.name("ImageTextPositionAlign"); out.value(textPositionAlign);
            out.name("imageTextId"); out.value(imageTextId);
            out.name("ImageTextContentType"); out.value(contentType);
            out.name("ImageTextSpecial"); out.value(textSpecial);
            out.endObject();
        }

        public String getContent() {
            return content;
        }

        public String getTextAlign() {
            return textAlign;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getContentType() {
            return contentType;
        }

        public String getTextFont() {
            return textFont;
        }

        public float getTextHeight() {
            return textHeight;
        }

        public int getImageTextId() {
            return imageTextId;
        }

        public int getTextLong() {
            return textLong;
        }

        public float getTextMarginLeft() {
            return textMarginLeft;
        }

        public float getTextMarginTop() {
            return textMarginTop;
        }

        public float getMaxWidth() {
            return maxWidth;
        }

        public String getTextPositionAlign() {
            return textPositionAlign;
        }

        public float getTextSize() {
            return textSize;
        }

        public String getTextSpecial() {
            return textSpecial;
        }

        public boolean isImageChange() {
            return imageChange;
        }

        /**
         * Changes the flag in place, and serialize writes whatever value is current under
         * IsImageChange, so a later write reflects this call.
         */
        public void setImageChange(boolean imageChange) {
            this.imageChange = imageChange;
        }

        /**
         * Replaces the text that serialize emits as ImageContent; the other text settings stay as
         * constructed.
         */
        public void setContent(String content) {
            this.content = content;
        }
    }
