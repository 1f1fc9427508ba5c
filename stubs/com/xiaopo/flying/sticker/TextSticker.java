// Stand-in for the sticker library's TextSticker: text drawn over a background drawable, which
// gives the sticker its size.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    private final float maxTextSize;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * The background starts as null here, so size, drawing and resizeText need setDrawable first.
     * The library's TextSticker starts with a transparent background drawable.
     */
    private Drawable drawable;
    private String text = "";
    private int textColor = Color.BLACK;
    private int alpha = 255;

    public TextSticker(Context context) {
        maxTextSize = 32 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(maxTextSize);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Shrinks the text size, from the largest, until the text fits inside the background. */
    public void resizeText() {
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > 1 && !fits(layout())) {
            size--;
            paint.setTextSize(size);
        }
    }

    private boolean fits(StaticLayout layout) {
        for (int line = 0; line < layout.getLineCount(); line++) {
            if (layout.getLineWidth(line) > getWidth()) {
                return false;
            }
        }
        return layout.getHeight() <= getHeight();
    }

    private StaticLayout layout() {
        return new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    @Override
    void drawContent(Canvas canvas) {
        paint.setColor(textColor);
        paint.setAlpha(alpha);
        StaticLayout layout = layout();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
