package com.pelrorex.tryfits.common.play.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The small player that previews an action in its list row.
 */
public class SimplePlayerView extends VideoView {

	/**
	 * Used when the player is created in code.
	 */
	public SimplePlayerView(Context context) {
		super(context);
	}

	/**
	 * Needed to inflate the player from a layout, as the action rows do.
	 */
	public SimplePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
