package com.igaworks.displayad.ads;

/** Mediation tracking events; the ordinal is sent as trackingTypeCode. */
public enum TrackingType {
	/**
	 * The ordinal is what is sent: REQEUST 0, IMPRESSION 1, IMPRESSION_FAIL 2, CLICK 3. Reordering
	 * or inserting changes the codes.
	 */
	REQEUST, IMPRESSION, IMPRESSION_FAIL, CLICK
}
