/*
 * Text contract: set the text with its font, size, scale, color, background, opacity, alpha,
 * outline, stroke, shadow offset and blur, bold, italic, underline, alignment, padding, line
 * spacing, spacing, rotation, curve or a whole TextStyle. It also toggles edit mode, clears the
 * text, and resets or confirms.
 */
package app.editor;

import android.text.Layout;

import editor.TextStyle;

public interface TextHost {
    void setTextScale(float percent);

    void setTextAlignment(Layout.Alignment alignment);

    void setTextOutline(int color);

    void toggleTextEdit();

    void setTextPadding(int dim);

    void setTextShadow(int offsetX, int offsetY, int blurRadius);

    void setTextBold(boolean enabled);

    void setTextSize(int size);

    void setTextLineSpacing(int max);

    void setTextItalic(int enabled);

    void setTextAlpha(int alpha);

    void setTextStyle(TextStyle mutableTextStyle);

    void setTextCurve(float percent);

    void setText(String text);

    void setTextFont(int id);

    void setTextStroke(int position);

    void setTextUnderline(int underline);

    void setTextRotation(int rotation);

    void setTextOpacity(int opacity);

    void reset();

    void confirm();

    void setTextColor(int color);

    void setTextBackground(int color);

    void setTextSpacing(int dist);

    void clearText();
}
