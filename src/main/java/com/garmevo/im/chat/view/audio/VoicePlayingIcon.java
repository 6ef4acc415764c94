/*
 * Draws four bars that rise and fall while playing: start posts a runnable that advances frame and
 * redraws every 150 ms, and stop cancels it and draws still, low bars.
 */
package com.garmevo.im.chat.view.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garmevo.im.chat.R;

// 播放中跳动的音量条
public class VoicePlayingIcon extends View {

    private static final int BAR_COUNT = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            postDelayed(this, 150);
        }
    };

    public VoicePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void start() {
        if (!playing) {
            playing = true;
            post(animator);
        }
    }

    public void stop() {
        playing = false;
        frame = 0;
        removeCallbacks(animator);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four bars and three gaps of the same width make seven slots, so a 70 px wide view gets
        // 10 px bars at x 0, 20, 40 and 60.
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        // Each bar's height cycles through fifths of the view; at frame 0 the levels are 0.2, 0.6,
        // 1.0 and 0.4, and each frame moves every bar one step.
        for (int i = 0; i < BAR_COUNT; i++) {
            // 停止时为静止的低条
            float level = playing ? ((frame + i * 2) % 5 + 1) / 5f : 0.3f;
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
    }
}
