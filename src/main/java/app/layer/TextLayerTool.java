package app.layer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.poster.PosterLayout;
import app.poster.PosterText;
import app.resources.EditorConfig;
import editor.splicing.ImageTextItem;
import editor.splicing.SplicingLayout;
import editor.splicing.SplicingText;
import layer.SplicingGridLayer;

/**
 * The top layer of a poster template: the template's picture and its texts, shown and edited the
 * way the splicing template layer does it. The poster's texts are handed to that layer as splicing
 * texts of the same fields; words typed for the selected text are written back to the poster's
 * own text as well.
 */
public class TextLayerTool extends SplicingGridLayer {
    private final List<PosterText> posterTexts = new ArrayList<>();
    private final List<SplicingText> shownTexts = new ArrayList<>();
    private SplicingText selected;

    public TextLayerTool(Context context, EditorConfig config) {
        super(context, config);
    }

    /** Takes the poster layout's page size and texts. */
    public void setLayout(PosterLayout poster) {
        posterTexts.clear();
        shownTexts.clear();
        SplicingLayout page = new SplicingLayout(poster.getId());
        page.setWidth(poster.getWidth());
        page.setHeight(poster.getHeight());
        for (PosterText text : poster.getTexts()) {
            SplicingText shown = new SplicingText(text.getId(), text.getX(), text.getY(), text.getRotate(),
                    text.getWidth(), text.getHeight(), text.getSize(), text.getColor(), text.getFont(),
                    text.getContent(), text.getContentType(), text.getTimeType(), text.getTextLength(),
                    text.getAlign(), text.isEditable(), text.isChangeable(), text.getMaxWidth());
            posterTexts.add(text);
            shownTexts.add(shown);
            page.addText(shown);
        }
        selected = null;
        setLayout(page);
    }

    /** Poster text taps reach the poster callbacks: a selected text, or the selection dropped. */
    public void setCallback(final TextLayer.TextListener listener) {
        setCallback(listener == null ? null : new SplicingGridLayer.TextListener() {
            @Override
            public void onSelectionChanged() {
                selected = null;
                listener.onDismiss();
            }

            @Override
            public void onTagClick(ImageTextItem item) {
            }

            @Override
            public void onTextClick(SplicingText item) {
                selected = item;
                int index = shownTexts.indexOf(item);
                if (index >= 0) {
                    listener.onTextSelected(posterTexts.get(index));
                }
            }
        });
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        int index = shownTexts.indexOf(selected);
        if (index >= 0) {
            posterTexts.get(index).setContent(text);
            posterTexts.get(index).setChangeable(true);
        }
    }
}
