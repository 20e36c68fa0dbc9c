package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted when the user leaves the app; the whole process ends.
 */
public class LeaveEventDatas {
}
