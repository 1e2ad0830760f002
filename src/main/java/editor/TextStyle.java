/*
 * Mutable bag of text-layer look settings with no logic beyond getters and setters. Its field
 * initializers set the starting style: centred, opaque white text with an opaque black stroke.
 * Every field without an initializer starts at zero.
 */
package editor;

import android.text.Layout;

/**
 * The look of a text layer: font, colours, outline, glow, shadow, spacing and alignment, as the
 * text panel and the text element hand it to each other.
 */
public class TextStyle {
    /**
     * Font name and path both start as the literal "default" rather than null.
     */
    private String fontName = "default";
    private int fontIndex;
    private String fontPath = "default";
    /**
     * -1 as an ARGB int is 0xFFFFFFFF, opaque white; fillColor, textColor and glowColor all start
     * there.
     */
    private int fillColor = -1;
    private int textColor = -1;
    /**
     * 0xFF000000 is opaque black.
     */
    private int strokeColor = 0xFF000000;
    /**
     * 0 as ARGB is fully transparent, and labelColor and borderColor also start there until set.
     */
    private int shadowColor;
    private int glowColor = -1;
    private int labelColor;
    private int borderColor;
    /**
     * 255 is the top of the usual 0–255 alpha range; labelAlpha and shadowAlpha below start at 0
     * instead.
     */
    private int alphaValue = 255;
    private int textAlpha = 255;
    private int labelAlpha;
    private int shadowAlpha;
    /**
     * Outline, glow and shadow sizes default to 0; borderWidth and the shadow size and position
     * are floats, while the other widths and offsets are ints.
     */
    private int outlineWidth;
    private int glowWidth;
    private float borderWidth;
    private int horizontalOffset;
    private int verticalOffset;
    private int shadowOffset;
    private int shadowRadius;
    private float shadowSize;
    private float shadowX;
    private float shadowY;
    /**
     * Among the int style codes only lineStyle starts non-zero, at 1; orientation and
     * backgroundType start at 0.
     */
    private int lineStyle = 1;
    private float letterSpacing;
    private float lineSpacing;
    private float textSize;
    private int orientation;
    private int backgroundType;
    /**
     * Starts at ALIGN_CENTER; setAlignment stores whatever it is given, null included, replacing
     * this default.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public String getFontName() { return fontName; }
    /**
     * Stores the name as given; nothing here keeps it in step with fontPath or fontIndex.
     */
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getFontIndex() { return fontIndex; }
    public void setFontIndex(int fontIndex) { this.fontIndex = fontIndex; }
    public String getFontPath() { return fontPath; }
    /**
     * The setter paired with getFontPath writes only fontPath and leaves fontName and fontIndex
     * untouched, so a caller changing the font must set all three.
     */
    public void setTextFont(String fontPath) { this.fontPath = fontPath; }
    public int getFillColor() { return fillColor; }
    /**
     * None of the colour setters touch the alpha fields; a colour's own alpha byte and textAlpha
     * or alphaValue are kept apart.
     */
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
    public int getShadowColor() { return shadowColor; }
    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }
    public int getGlowColor() { return glowColor; }
    public void setGlowColor(int glowColor) { this.glowColor = glowColor; }
    public int getLabelColor() { return labelColor; }
    public void setLabelColor(int labelColor) { this.labelColor = labelColor; }
    public int getBorderColor() { return borderColor; }
    public void setBorderColor(int borderColor) { this.borderColor = borderColor; }
    public int getAlphaValue() { return alphaValue; }
    /**
     * Stored without clamping, so values outside 0–255 pass through unchanged.
     */
    public void setAlphaValue(int alphaValue) { this.alphaValue = alphaValue; }
    public int getTextAlpha() { return textAlpha; }
    public void setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; }
    public int getLabelAlpha() { return labelAlpha; }
    public void setLabelAlpha(int labelAlpha) { this.labelAlpha = labelAlpha; }
    public int getShadowAlpha() { return shadowAlpha; }
    public void setShadowAlpha(int shadowAlpha) { this.shadowAlpha = shadowAlpha; }
    public int getOutlineWidth() { return outlineWidth; }
    public void setOutlineWidth(int outlineWidth) { this.outlineWidth = outlineWidth; }
    public int getGlowWidth() { return glowWidth; }
    public void setGlowWidth(int glowWidth) { this.glowWidth = glowWidth; }
    public float getBorderWidth() { return borderWidth; }
    public void setBorderWidth(float borderWidth) { this.borderWidth = borderWidth; }
    public int getHorizontalOffset() { return horizontalOffset; }
    public void setHorizontalOffset(int horizontalOffset) { this.horizontalOffset = horizontalOffset; }
    public int getVerticalOffset() { return verticalOffset; }
    public void setVerticalOffset(int verticalOffset) { this.verticalOffset = verticalOffset; }
    public int getShadowOffset() { return shadowOffset; }
    public void setShadowOffset(int shadowOffset) { this.shadowOffset = shadowOffset; }
    public int getShadowRadius() { return shadowRadius; }
    public void setShadowRadius(int shadowRadius) { this.shadowRadius = shadowRadius; }
    public float getShadowSize() { return shadowSize; }
    public void setShadowSize(float shadowSize) { this.shadowSize = shadowSize; }
    public float getShadowX() { return shadowX; }
    public void setShadowX(float shadowX) { this.shadowX = shadowX; }
    public float getShadowY() { return shadowY; }
    public void setShadowY(float shadowY) { this.shadowY = shadowY; }
    public int getLineStyle() { return lineStyle; }
    public void setLineStyle(int lineStyle) { this.lineStyle = lineStyle; }
    public float getLetterSpacing() { return letterSpacing; }
    public void setLetterSpacing(float letterSpacing) { this.letterSpacing = letterSpacing; }
    public float getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(float lineSpacing) { this.lineSpacing = lineSpacing; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public int getOrientation() { return orientation; }
    /**
     * Stored as a raw int with no range check.
     */
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public int getBackgroundType() { return backgroundType; }
    public void setBackgroundType(int backgroundType) { this.backgroundType = backgroundType; }
    public Layout.Alignment getAlignment() { return alignment; }
    public void setAlignment(Layout.Alignment alignment) { this.alignment = alignment; }
}
