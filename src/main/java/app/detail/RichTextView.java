package app.detail;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvaria.csmobile826298.app.style.TextStyle;

import java.util.Collection;

import app.listeners.ActionClickListener;

/**
 * A text cell of a template. value and contents keep the cell's template text and its tokens, so a
 * list row can render them again for every date; the style applies to whatever text is shown.
 */
public final class RichTextView extends AppCompatTextView {
    public String value;
    public TemplateRenderer contents;
    // Rendered text is read as HTML when set
    public boolean htmlAllowed;
    private Collection<TextStyle> style;
    private String link;

    public RichTextView(Context context) {
        super(context);
    }

    public Collection<TextStyle> getStyle() {
        return this.style;
    }

    /**
     * BOLD and ITALIC pick the typeface, UNDERLINE the paint's underline flag; null is plain text.
     */
    public void setStyle(Collection<TextStyle> style) {
        this.style = style;
        boolean bold = style != null && style.contains(TextStyle.BOLD);
        boolean italic = style != null && style.contains(TextStyle.ITALIC);
        setTypeface(Typeface.DEFAULT, bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL));
        if (style != null && style.contains(TextStyle.UNDERLINE)) {
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public String getLink() {
        return this.link;
    }

    /**
     * A tap opens the link ("tel:", "driver:<id>" or any URI) through ActionClickListener's
     * OPEN_LINK (4); null leaves the view without a click.
     */
    public void setLink(String link) {
        this.link = link;
        if (link != null) {
            setOnClickListener(new ActionClickListener(4, this));
        }
    }
}
