/*
 * Forwards the platform SeekBar's change events to the one listener set through
 * setOnProgressChangedListener. The int progress is passed as both the int and the float argument.
 */
package com.velrania.maker.tattoo.design.SeekBar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar whose range comes from the layout, reporting every change, the lift of the finger and
 * the end of each change to one OnProgressChangedListener.
 */
public class BubbleSeekBar extends SeekBar {
    private OnProgressChangedListener listener;

    /**
     * Only this constructor exists, the one a layout inflater calls. Calling
     * setOnSeekBarChangeListener again later would replace this listener and end all forwarding.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change, whether from the user or from setProgress, fires onProgressChanged
                // and then getProgressOnFinally with the same values. With no listener set, the
                // change is dropped.
                if (listener != null) {
                    listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
                    listener.getProgressOnFinally(BubbleSeekBar.this, progress, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The start of a touch is not forwarded. Lifting the finger reports the current
            // progress once.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
