package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A bar that shows how much of a plan trains one body part.
 */
public class PartProgressView extends ProgressBar {

    public PartProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    /**
     * percent is on the 0 to 100 scale set above, and ProgressBar clamps values outside it.
     */
    public void setPercentage(int percent) {
        setProgress(percent);
    }
}
