package com.pelrorex.tryfits.common.data;

/**
 * Enums shared by the response models; the models carry their ordinals.
 */
public class Enum {

	/**
	 * Kinds of timer segment in a plan, compared by ordinal with TimerSegment.getType().
	 */
	public enum SegmentType {
		/**
		 * audio is ordinal 0 and train is 1. Reordering these changes how stored segment types are
		 * read.
		 */
		audio,
		train
	}
}
