// Stand-in for BubbleSeekBar (com.xw.repo, served by no registry here): a seek bar over whole
// positions from min to max that tells its listener of every change and of the position where
// the user lets go.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bar, int progress, float progressFloat, boolean fromUser);
    }

    private int min = 1;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(BubbleSeekBar.this, getPosition(), getPosition(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener == null) return;
                listener.getProgressOnActionUp(BubbleSeekBar.this, getPosition(), getPosition());
                listener.getProgressOnFinally(BubbleSeekBar.this, getPosition(), getPosition(), true);
            }
        });
    }

    private int getPosition() {
        return min + super.getProgress();
    }

    /** Moves the bar to a position between min and max. */
    @Override
    public synchronized void setProgress(int position) {
        super.setProgress(position - min);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public class ConfigBuilder {
        private int max = getMax() + min;
        private int progress = getPosition();

        public ConfigBuilder max(int max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(int progress) {
            this.progress = progress;
            return this;
        }

        /** The number of steps between min and max; the bar moves by whole positions. */
        public ConfigBuilder sectionCount(int count) {
            return this;
        }

        public void build() {
            BubbleSeekBar.super.setMax(Math.max(0, max - min));
            setProgress(progress);
        }
    }
}
