package com.zalrevio.speechrecognitionview;

import java.util.List;
import java.util.Random;

/**
 * 按音量跳动的波谱动画
 */
public class RmsAnimator implements RecognitionProgressView.BarAnimator {

    /** Levels at or below this are silence. */
    private static final float MIN_RMS = -2f;
    /** Levels at or above this fill the bars. */
    private static final float MAX_RMS = 10f;

    private final List<RecognitionProgressView.Bar> bars;
    private final float[] targets;
    private final Random random = new Random();

    RmsAnimator(List<RecognitionProgressView.Bar> bars) {
        this.bars = bars;
        this.targets = new float[bars.size()];
    }

    @Override
    public void start() {
        for (int i = 0; i < bars.size(); i++) {
            targets[i] = bars.get(i).minHeight;
        }
    }

    @Override
    public void stop() {
    }

    /**
     * @param rmsdB 音量（dB），约 -2 为静音，10 为最大
     */
    public void onRmsChanged(float rmsdB) {
        float level = (rmsdB - MIN_RMS) / (MAX_RMS - MIN_RMS);
        level = Math.max(0f, Math.min(1f, level));
        for (int i = 0; i < bars.size(); i++) {
            RecognitionProgressView.Bar bar = bars.get(i);
            // Each bar gets a little of its own, so the bars do not move in lock step.
            float own = 0.6f + 0.4f * random.nextFloat();
            targets[i] = bar.minHeight + (bar.maxHeight - bar.minHeight) * level * own;
        }
    }

    @Override
    public void animate() {
        for (int i = 0; i < bars.size(); i++) {
            RecognitionProgressView.Bar bar = bars.get(i);
            bar.height += (targets[i] - bar.height) * 0.3f;
            // The level falls back by itself until the next reading.
            targets[i] = Math.max(bar.minHeight, targets[i] * 0.97f);
        }
    }
}
