/*
 * Adapts LockPatternView callbacks to a narrower listener that hears only pattern start and
 * completion; cleared and cell-added events are dropped. It also owns a delayed clear:
 * clearPatternAfter posts clearRunnable on the view's queue, and onPatternStart removes it, so a
 * pending clear does not wipe a pattern being redrawn.
 */
package com.dorlara.filemanager.view.lockView;

import java.util.List;

/**
 * 接收 LockPatternView 的事件，只把“开始绘制”和“绘制完成”交给外部；并负责延迟清除图案。
 */
public class PatternController implements LockPatternView.OnPatternListener {

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<LockPatternView.Cell> pattern);
    }

    private final LockPatternView view;
    private OnPatternListener patternListener;
    /**
     * Runs on the view's UI thread through postDelayed.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            view.clearPattern();
        }
    };

    public PatternController(LockPatternView view) {
        this.view = view;
    }

    public void setPatternListener(OnPatternListener listener) {
        this.patternListener = listener;
    }

    /**
     * ms 毫秒后清除图案；期间开始新的绘制会取消这次清除。
     */
    public void clearPatternAfter(long ms) {
        // Removing first means repeated calls leave only the latest delay queued.
        view.removeCallbacks(clearRunnable);
        view.postDelayed(clearRunnable, ms);
    }

    @Override
    public void onPatternStart() {
        view.removeCallbacks(clearRunnable);
        if (patternListener != null) {
            patternListener.onPatternStart();
        }
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (patternListener != null) {
            patternListener.onPatternDetected(pattern);
        }
    }
}
