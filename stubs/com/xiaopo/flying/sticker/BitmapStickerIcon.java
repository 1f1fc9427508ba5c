// Stand-in for the sticker library's BitmapStickerIcon: a drawable shown at one corner of the
// current sticker, running its event when pressed.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    /** Corner indexes into Sticker.corners(). */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int RIGHT_BOTOM = 3;

    final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    float[] position(Sticker sticker) {
        float[] corners = sticker.corners();
        return new float[]{corners[2 * gravity], corners[2 * gravity + 1]};
    }

    void draw(Canvas canvas, Sticker sticker) {
        float[] at = position(sticker);
        int halfWidth = drawable.getIntrinsicWidth() / 2;
        int halfHeight = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) at[0] - halfWidth, (int) at[1] - halfHeight, (int) at[0] + halfWidth, (int) at[1] + halfHeight);
        drawable.draw(canvas);
    }

    /** A press within one icon width of its centre counts, so small icons stay easy to hit. */
    boolean isHit(Sticker sticker, float x, float y) {
        float[] at = position(sticker);
        return Math.hypot(x - at[0], y - at[1]) <= drawable.getIntrinsicWidth();
    }
}
