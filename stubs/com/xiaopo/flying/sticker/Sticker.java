// Stand-in for the sticker library's Sticker (no registry serves the library): one item on a
// StickerView, drawn through its own matrix (position, scale, rotation and flip), with the type
// that the editor gives it (0 tattoo, 1 text, 2 plain sticker).
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class Sticker {
    final Matrix matrix = new Matrix();
    int type;

    public int getType() {
        return type;
    }

    public abstract Drawable getDrawable();

    /** Sets how strongly the sticker is drawn, 0 (not at all) to 255 (fully). */
    public abstract void setAlpha(int alpha);

    int getWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    int getHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
        drawContent(canvas);
        canvas.restore();
    }

    /** Draws what lies over the drawable, in the sticker's own coordinates. */
    void drawContent(Canvas canvas) {
    }

    /** The corners on the view: left-top, right-top, left-bottom, right-bottom, as x, y pairs. */
    float[] corners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] center() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
