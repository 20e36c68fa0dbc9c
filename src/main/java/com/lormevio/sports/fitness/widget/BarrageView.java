/*
 * Turns a list of strings into a horizontal row with one clickable TextView for each string. After
 * the first setBarrages, a task that reposts itself moves the enclosing HorizontalScrollView
 * along. setBarrages clears the row first, while addBarrages appends without touching the scroll
 * loop.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of barrages inside a HorizontalScrollView. Once started it scrolls its parent by itself and
 * starts over at the end.
 */
public class BarrageView extends LinearLayout {
    private static final long SCROLL_INTERVAL_MS = 50;
    private static final int SCROLL_STEP_PX = 2;

    private BarrageListener barrageListener;
    private boolean started = false;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            ViewParent parent = getParent();
            if (parent instanceof HorizontalScrollView) {
                HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                // range is how far the parent can move. A 1000 px row in a 360 px scroller gives
                // 640, and from scrollX 640 the next value, 642, exceeds it, so the row jumps back
                // to 0. A row no wider than its scroller has a range of 0 or less and stays at 0.
                int range = getWidth() - scrollView.getWidth();
                int next = scrollView.getScrollX() + SCROLL_STEP_PX;
                scrollView.scrollTo(next > range ? 0 : next, 0);
            }
            postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the barrages shown and starts scrolling.
     */
    public void setBarrages(List<String> barrages) {
        removeAllViews();
        addBarrages(barrages);
        // Without this flag, each call would post another copy of the task, adding another 2 px
        // per tick.
        if (!started) {
            started = true;
            postDelayed(scroller, SCROLL_INTERVAL_MS);
        }
    }

    public void addBarrages(List<String> barrages) {
        for (final String barrage : barrages) {
            TextView textView = new TextView(getContext());
            textView.setText(barrage);
            textView.setPadding(24, 8, 24, 8);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rows exist still
                    // gets clicks; with none set, clicks are dropped.
                    if (barrageListener != null) {
                        barrageListener.onBarrageClick(barrage);
                    }
                }
            });
            addView(textView);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void setBarrageListener(BarrageListener barrageListener) {
        this.barrageListener = barrageListener;
    }

    public interface BarrageListener {
        void onBarrageClick(String barrage);
    }
}
