// Stand-in for the sticker library's icon event: what a press on an icon of the current sticker
// does as the finger moves and lifts.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Has no down callback, unlike the sticker library's interface.
 */
public interface StickerIconEvent {
    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
