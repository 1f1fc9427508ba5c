// Stand-in for the sticker library's StickerView (no registry serves the library): a view that
// keeps stickers in order and draws each through its own matrix and alpha. Unlocked, the current
// sticker gets a border and its icons, a press on a sticker selects and drags it, and a press on
// an icon runs that icon's event; locked, it draws neither and takes no touch.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private boolean dragging;
    private boolean moved;
    private float downX, downY;
    private float[] downCenter;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void addSticker(Sticker sticker, int type) {
        sticker.type = type;
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /** Puts the sticker in place of the current one, keeping where and how that one was drawn. */
    public boolean replace(Sticker sticker, int type) {
        if (currentSticker == null) {
            return false;
        }
        sticker.type = type;
        if (sticker != currentSticker) {
            sticker.matrix.set(currentSticker.matrix);
            stickers.set(stickers.indexOf(currentSticker), sticker);
            currentSticker = sticker;
        }
        invalidate();
        return true;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    void removeCurrentSticker() {
        Sticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
    }

    void flipCurrentSticker() {
        currentSticker.matrix.preScale(-1, 1, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(currentSticker);
        }
    }

    /** Scales and rotates the current sticker about its centre, following the finger. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        float downDistance = (float) Math.hypot(downX - downCenter[0], downY - downCenter[1]);
        float distance = (float) Math.hypot(event.getX() - downCenter[0], event.getY() - downCenter[1]);
        double angle = Math.atan2(event.getY() - downCenter[1], event.getX() - downCenter[0])
                - Math.atan2(downY - downCenter[1], downX - downCenter[0]);
        currentSticker.matrix.set(downMatrix);
        if (downDistance > 0 && distance > 0) {
            currentSticker.matrix.postScale(distance / downDistance, distance / downDistance, downCenter[0], downCenter[1]);
        }
        currentSticker.matrix.postRotate((float) Math.toDegrees(angle), downCenter[0], downCenter[1]);
        constrain();
        invalidate();
    }

    void zoomFinished() {
        if (listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    /** Keeps the current sticker's centre inside the view. */
    private void constrain() {
        if (!constrained) {
            return;
        }
        float[] center = currentSticker.center();
        currentSticker.matrix.postTranslate(Math.max(0, Math.min(getWidth(), center[0])) - center[0],
                Math.max(0, Math.min(getHeight(), center[1])) - center[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) {
            return;
        }
        float[] c = currentSticker.corners();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, currentSticker);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        // Only single-finger down, move and up are handled here, and a second finger falls to the
        // default case and is ignored. The library's StickerView zooms and rotates the current
        // sticker with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (dragging) {
                    moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    constrain();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (dragging && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        currentIcon = null;
        dragging = false;
        if (currentSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                if (icon.isHit(currentSticker, downX, downY)) {
                    currentIcon = icon;
                    downMatrix.set(currentSticker.matrix);
                    downCenter = currentSticker.center();
                    return true;
                }
            }
        }
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(downX, downY)) {
                currentSticker = stickers.get(i);
                downMatrix.set(currentSticker.matrix);
                dragging = true;
                invalidate();
                if (listener != null) {
                    listener.onStickerTouchedDown(currentSticker);
                }
                return true;
            }
        }
        return false;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        /**
         * Nothing in this stub calls this method, while the library's StickerView reports a second
         * tap that comes soon after a click.
         */
        void onStickerDoubleTapped(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);
    }
}
