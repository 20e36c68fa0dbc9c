package com.pelrorex.tryfits.common.data.eventData;

/**
 * Posted once the domain check has ended, whether or not a domain was found.
 */
public class SelectDomainData {
}
