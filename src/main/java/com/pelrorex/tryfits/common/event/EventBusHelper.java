/*
 * Posts an event to the process-wide default EventBus instance.
 */
package com.pelrorex.tryfits.common.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
}
